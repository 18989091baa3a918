/*
 * Pulls a four-digit verification code out of an SMS body in two passes. The first pass finds the
 * text matching a string resource (registration or password recovery) into which the digit regex
 * has been formatted. The second pass takes the first four-digit run inside that match. The two
 * public extraction methods differ only in which resource they use.
 */
package com.lorvirel.wu.chongyin.sms;

import android.content.Context;

import com.lorvirel.wu.chongyin.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * sms 相关helper
 */
public class SMSHelper {
    /**
     * Exactly four consecutive digits; serves both as the format argument for the resource
     * templates and as the second-pass pattern.
     */
    private static final String REGEX_SMS_CODE = "\\d{4}";

    public static String getSmsRegexText(Context context) {
        return context.getString(R.string.reg_sms_text, REGEX_SMS_CODE);
    }

    public static String getForgetSmsRegexText(Context context) {
        return context.getString(R.string.forget_sms_text, REGEX_SMS_CODE);
    }

    /**
     * 密码找回，获取短信验证码
     *
     * @param context 上下文
     * @param smsBody 短信内容
     * @return 验证码
     */
    public static String getForgetVerifyCodeFromSms(Context context, String smsBody) {
        String regText = getForgetSmsRegexText(context);
        // If the template does not match, "" goes to the second pass, which then also returns "".
        return findStringByRegex(findStringByRegex(smsBody, regText), REGEX_SMS_CODE);
    }

    /**
     * 注册，获取短信验证码
     *
     * @param context 上下文
     * @param smsBody 短信内容
     * @return 验证码
     */
    public static String getVerifyCodeFromSms(Context context, String smsBody) {
        String regText = getSmsRegexText(context);
        return findStringByRegex(findStringByRegex(smsBody, regText), REGEX_SMS_CODE);
    }

    /**
     * Returns the first match of regex in reText, or "" when there is none; the pattern is
     * compiled on every call.
     */
    private static String findStringByRegex(String reText, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(reText);
        while (m.find()) {
            return m.group();
        }
        return "";
    }
}
