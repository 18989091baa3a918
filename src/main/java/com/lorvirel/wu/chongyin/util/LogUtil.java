/*
 * Debug helpers. getRequestString renders the body of a RequestParams as URL-encoded text. The
 * nested Log class forwards to android.util.Log only when the tag and the message are both
 * present.
 */
package com.lorvirel.wu.chongyin.util;

import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * LOG工具类。
 */
public class LogUtil {

    /**
     * 调试开关。
     */
    public static final boolean isDebug = true;

    /**
     * 获取RequestParams中的参数并URL编码。
     *
     * @param params
     *         请求参数。
     */
    public static String getRequestString(final RequestParams params) {
        // Joins the pairs as name=value with &, encoding as UTF-8. For example, a pair "a" and "b
        // c" becomes "a=b+c". Java charset names ignore case, so "Utf-8" resolves to UTF-8.
        return URLEncodedUtils.format(params.getBodyParams(), "Utf-8");
    }

    /**
     * 输出日志的工具类。
     */
    public static final class Log {

        public static void i(String tag, String info) {
            if (needLog(tag, info)) {
                android.util.Log.i(tag, info);
            }
        }

        public static void e(String tag, String info) {
            if (needLog(tag, info)) {
                android.util.Log.e(tag, info);
            }
        }

        public static void d(String tag, String info) {
            if (needLog(tag, info)) {
                android.util.Log.d(tag, info);
            }
        }

        public static void w(String tag, String info) {
            if (needLog(tag, info)) {
                android.util.Log.w(tag, info);
            }
        }

        public static void v(String tag, String info) {
            if (needLog(tag, info)) {
                android.util.Log.v(tag, info);
            }
        }

        /**
         * Null or empty text is skipped, so d("Order", "") writes nothing.
         */
        private static boolean needLog(String tag, String info) {
            return !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(info);
        }

        /**
         * Chosen for non-String arguments. The object only has to be non-null, while the String
         * version also rejects empty text.
         */
        private static boolean needLog(String tag, Object obj) {
            return !TextUtils.isEmpty(tag) && obj != null;
        }
    }
}
