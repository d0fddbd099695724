/*
 * Builds an MD5 signature from an object's declared fields: non-static fields are ordered by their
 * Gson serialized name, joined as name=value pairs with '&', followed by the key, passed through
 * StringUtils.convertEncoding and hashed by md5. Fields named sign or sign_type and empty values
 * are left out.
 */
package com.garrino.app.util;

import android.text.TextUtils;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class SignUtil {
	public static String sign(Object request, String key)
			throws IllegalAccessException, IllegalArgumentException {
		return SignUtil.signWithCharset(request, key, "UTF-8");
	}

	// 按字段名排序拼接非空字段，加上key后计算MD5签名
	public static String signWithCharset(Object request, String key,
			String charset) throws IllegalAccessException,
			IllegalArgumentException {
		String sign = "";
		Class cls = request.getClass();
		// getDeclaredFields returns only fields declared by the runtime class, not inherited ones;
		// an IllegalAccessException from field.get below passes to the caller.
		Field[] fieldList = cls.getDeclaredFields();
		if (fieldList == null || fieldList.length == 0) {
			return sign;
		}
		Arrays.sort(fieldList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareFields((Field) lhs, (Field) rhs);
			}

			public int compareFields(Field lhs, Field rhs) {
				boolean lStatic = Modifier.isStatic(lhs.getModifiers());
				boolean rStatic = Modifier.isStatic(rhs.getModifiers());
				if (lStatic || rStatic) {
					// Static fields sort after all others and compare equal among themselves, so
					// they never disturb the name order.
					return lStatic == rStatic ? 0 : (lStatic ? 1 : -1);
				}
				SerializedName lRename = ((SerializedName) lhs
						.getAnnotation(SerializedName.class));
				String lName = lRename == null ? lhs.getName() : lRename
						.value();
				SerializedName rRename = ((SerializedName) rhs
						.getAnnotation(SerializedName.class));
				String rName = rRename == null ? rhs.getName() : rRename
						.value();
				// String.compareTo is case-sensitive, so uppercase names sort before lowercase.
				return lName.compareTo(rName);
			}
		});
		String original = "";
		for (Field field : fieldList) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			SerializedName rename = field.getAnnotation(SerializedName.class);
			String name = rename == null ? field.getName() : rename.value();
			String value = String.valueOf(field.get(request));
			if (TextUtils.isEmpty(value)
					|| name.equalsIgnoreCase("sign")) {
				continue;
			}
			if (name.equalsIgnoreCase("sign_type")) {
			} else {
				original += "&" + name + "=" + value;
			}
		}
		// Drops the leading '&' and appends the key with no separator: appid=x and nonce=7 with
		// key K give "appid=x&nonce=7K".
		original = original.substring(1);
		original += key;
		String encrypt = StringUtils.convertEncoding(original, charset);
		sign = md5(encrypt);
		return sign;
	}
	
	public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();

            for(byte b : messageDigest)
            {
                // Masking with 0xFF avoids sign extension and the padding gives two digits per
                // byte, e.g. 0x0A becomes "0a", for a 32-character lowercase result.
                String hex = Integer.toHexString(0xFF & b);
                while (hex.length() < 2) hex = "0" + hex;

                hexString.append(hex);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }
}
