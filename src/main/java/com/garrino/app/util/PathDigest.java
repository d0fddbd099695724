/*
 * Hashes a path string with MD5 into 32 lowercase hex characters, and falls back to the decimal
 * hashCode when MD5 is unavailable.
 */
package com.garrino.app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 路径摘要，用作文件名（MD5 十六进制）
 */
public class PathDigest {

    public static String digest(String path) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(path.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes a negative byte such as -1 print as ff instead of a
                // sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback can be negative and has a different length from the hex form.
            return String.valueOf(path.hashCode());
        }
    }
}
