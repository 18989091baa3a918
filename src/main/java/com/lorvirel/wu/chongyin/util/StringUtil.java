/*
 * String helpers: a blank check, and the MD5 digest of UTF-8 text written as lowercase hex.
 */
package com.lorvirel.wu.chongyin.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * null、空串和只有空白的字符串都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 32位小写十六进制的MD5，密码以此形式提交
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0–255, so byte -1 becomes "ff" and 10
                // becomes "0a", two characters each.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so reaching this means a broken runtime.
            throw new IllegalStateException(e);
        }
    }
}
