/*
 * Static helpers for null and empty checks, number formatting and charset re-decoding.
 */
package com.garrino.app.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * 字符串处理操作工具类
 */
public class StringUtils {
    public static boolean isEmptyOrNullString(String aString) {
        // The literal text "null", as produced when a null value is concatenated into a string,
        // also counts as empty.
        if (TextUtils.isEmpty(aString) || aString.equals("null")) {
            return true;
        }
        return false;
    }

    public static String nullToEmpty(String aString) {
        return TextUtils.isEmpty(aString) ? "" : aString;
    }

    public static Number nullToZero(Number number) {
        return number == null ? 0 : number;
    }

    /**
     * 格式化浮点数到2位小数
     */
    public static String formatTwoDecimals(float value) {
        // Always gives two decimals with half-even rounding, so 0.5 gives "0.50" and 3.14159 gives
        // "3.14".
        DecimalFormat df = new DecimalFormat("0.00");
        String result = df.format(value);
        return result;
    }

    //用指定字符集重新解码字符串，失败时返回空串
    @SuppressLint("NewApi")
    public static String convertEncoding(String dataString, String charSet) {
        String convert_data = "";
        try {
            // getBytes uses the platform default charset, so the result is those bytes read back
            // as charSet.
            convert_data = new String(dataString.getBytes(), charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convert_data;
    }

    /**
     * 浮点数格式化(保留一位小数)
     * */
    public static String formatFloat(float number){
        // Whole values print without decimals, so 3.0 gives "3", and other values get one decimal,
        // so 2.46 gives "2.5"; the decimal separator follows the default locale.
        if (number == (long) number) {
            return String.format("%d", (long) number);
        } else {
            return String.format("%.1f", number);
        }
    }

    /**
     * 去掉浮点数的小数位后面的无用0
     * */
    public static String trimTrailingZeros(String number) {
        // Only strings with a dot after the first character are changed: "12.500" becomes "12.5",
        // "3.00" becomes "3", and "100" is left as is.
        if (number.indexOf(".") > 0) {
            number = number.replaceAll("0+?$", "");//去掉后面无用的零
            number = number.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return number;
    }
}
