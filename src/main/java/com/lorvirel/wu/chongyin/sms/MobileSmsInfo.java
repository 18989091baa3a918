/*
 * Reads SMS messages from a content URI through the activity's content resolver and turns each row
 * into an SmsInfo holding the body and id. A caller builds an SmsContent with an activity and a
 * URI, such as one of the AllFinalInfo constants, then calls getSmsInfo, which queries newest
 * first and fills the list it returns. SmsContent keeps that list as a field and clears it on each
 * successful query.
 */
package com.lorvirel.wu.chongyin.sms;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取手机短信信息
 */
public class MobileSmsInfo {
    /**
     * Log tag used for both error paths in getSmsInfo.
     */
    private static final String TAG = "UdbSmsInfo";

    public static class SmsInfo {
        private String smsbody;  //短信内容
        private int id;   //编号


        public String getSmsbody() {
            return smsbody;
        }

        public int getId() {
            return id;
        }

        /**
         * Sets body and id together; getSmsInfo calls this once per cursor row.
         */
        public void setSmsbody(String smsbody, int id) {
            this.smsbody = smsbody;
            this.id = id;
        }
    }

    public static class SmsContent {
        private Activity activity;
        private Uri uri;
        /**
         * The same list instance is cleared and returned by every successful getSmsInfo call, so a
         * list held from an earlier call changes on the next one.
         */
        List<SmsInfo> infos = new ArrayList<SmsInfo>();

        public SmsContent(Activity activity, Uri uri) {
            super();
            this.activity = activity;
            this.uri = uri;
        }

        /**
         * 读取短信内容
         *
         */
        public List<SmsInfo> getSmsInfo() {
            Cursor cursor = null;
            // 系统短信数据
            String[] projection = new String[]{"_id",
                    "body", "date"};
            // A query exception is only logged; cursor then stays null and the check below returns
            // an empty list.
            try {
                // 按日期倒序读取指定uri中的短信
                cursor = activity.getContentResolver().query(uri,
                        projection, null, null, "date desc");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            if (cursor == null) {
                Log.e(TAG, "cursor is null!");
                // A fresh empty list is returned here, so infos keeps whatever the previous
                // successful call left in it.
                return new ArrayList<>();
            }

            // 提取短信数据
            infos.clear();
            int smsbodyColumn = cursor.getColumnIndex("body");
            int smsidColumn = cursor.getColumnIndex("_id");

            // Rows arrive in "date desc" order, so infos ends up newest message first.
            while (cursor.moveToNext()) {
                SmsInfo smsInfo = new SmsInfo();
                smsInfo.setSmsbody(cursor.getString(smsbodyColumn), cursor.getInt(smsidColumn));
                infos.add(smsInfo);
            }
            cursor.close();
            return infos;
        }

    }

    public class AllFinalInfo {
        /**
         * Content URIs meant to be passed as SmsContent's uri.
         */
        public static final String SMS_URI_ALL = "content://sms/";
        public static final String SMS_URI_INBOX = "content://sms/inbox";
    }
}
