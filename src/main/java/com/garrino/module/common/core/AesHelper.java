/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the result as upper-case hex.
 * The key string comes from the caller or from the logged-in user. It is hashed with MD5, and 16
 * characters from the middle of the hex digest serve as both the key bytes and the IV, so the same
 * text and key always give the same output. Checked exceptions are printed rather than thrown, and
 * a failed cipher run yields an empty string.
 */
package com.garrino.module.common.core;

import com.garrino.app.application.UserSession;
import com.garrino.module.common.model.User;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    //加密当前用户
    public static String encryptForCurrentUser(String plainText) {
        // When nobody is logged in, currentUserKey yields an empty key string, and encryption
        // still proceeds with it.
        String keyStr = currentUserKey();
        return encryptAes(plainText, keyStr);
    }

    //给定key加密
    public static String encryptWithKey(String plainText, String keyStr) {
        keyStr = asString(keyStr);
        return encryptAes(plainText, keyStr);
    }

    public static String encryptAes(String plainText, String keyStr) {
        String encryptedText = "";
        try {
            // Both digest calls give the same 16-character string, whose 16 bytes form an AES-128
            // key and the 16-byte IV that CBC needs.
            byte[] bytes = runCipher(plainText.getBytes("utf-8"), shortDigest(keyStr).getBytes(), shortDigest(keyStr).getBytes(), Cipher.ENCRYPT_MODE);
            encryptedText = toHex(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptedText;
    }

    private static byte[] runCipher(byte[] original, byte[] key, byte[] exts, int mode) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(exts);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, keySpec, ivSpec);
            return cipher.doFinal(original);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255. For example, byte -1 becomes 255
            // and prints as "FF", and byte 10 prints as "a", which is padded to "0A".
            int str = buf[i] & 0xFF;
            String hex = Integer.toHexString(str);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            result.append(hex.toUpperCase());
        }
        return result.toString();
    }

    public static String currentUserKey() {
        User user = UserSession.getUser();
        String curKey = "";
        if (user != null) {
            curKey = user.key + "";
        }
        return curKey;
    }

    /**
     * String concatenation turns a null key into the text "null" instead of failing.
     */
    public static String asString(String keyStr) {
        return keyStr + "";
    }

    private static String digest(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            String s = toHex(messageDigest.digest());
            return s.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String shortDigest(String keyStr) {
        try {
            // An MD5 hex digest has 32 characters, and characters 8 through 23 are kept. A null
            // digest throws here and ends as an empty string.
            return digest(keyStr).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
