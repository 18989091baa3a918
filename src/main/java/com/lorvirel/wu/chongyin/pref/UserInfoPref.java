/*
 * Stores and reads the signed-in user's profile fields, token, order-update flag and last login
 * details in one preference file named "user", through a single shared instance. Callers get it
 * with getInstance and can chain put calls, since each one returns the same object. Getters fall
 * back to an empty string, or to true for the order-update flag. How and when writes reach storage
 * is left to the putString, putBoolean, getString and getBoolean methods of PreferenceOpenHelper.
 */
package com.lorvirel.wu.chongyin.pref;

import android.content.Context;

public class UserInfoPref extends PreferenceOpenHelper {


    /**
     * The string values, not the constant names, are the stored keys, and several differ from
     * their names (USER_PHONE is "member_phone"). Changing a value leaves data saved under the old
     * key unreadable.
     */
    public interface Keys {
        String USER_NAME = "user_name";
        String USER_PHONE = "member_phone";
        String ORDER_UPDATE = "order_update";
        String USER_SEX = "member_sex";
        String USER_ADDRESS = "member_address";
        String USER_SEX_FORMAT = "user_sex_format";
        String USER_ADDRESS_FORMAT = "user_address_format";
        String USER_TOKEN = "user_token";
        String LAST_LOGIN_USERNAME = "last_login_user_name";
        String LAST_LOGIN_PASSWROD = "last_login_password";
    }

    private static UserInfoPref mUserPref;

    private UserInfoPref(Context context, String prefname) {
        super(context, prefname);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the Context from
     * the very first call reaches the helper; later calls ignore their argument.
     */
    public static synchronized UserInfoPref getInstance(Context context) {
        if (mUserPref == null) {
            String FILE_NAME = "user";
            mUserPref = new UserInfoPref(context, FILE_NAME);
        }
        return mUserPref;
    }

    public UserInfoPref putUserName(String userName) {
        putString(Keys.USER_NAME, userName);
        return this;
    }

    public UserInfoPref putUserPhone(String phone) {
        putString(Keys.USER_PHONE, phone);
        return this;
    }

    public UserInfoPref putOrderUpdate(boolean orderUpdate) {
        putBoolean(Keys.ORDER_UPDATE, orderUpdate);
        return this;
    }

    public UserInfoPref putUserSex(String sex) {
        putString(Keys.USER_SEX, sex);
        return this;
    }

    public UserInfoPref putUserAddress(String address) {
        putString(Keys.USER_ADDRESS, address);
        return this;
    }

    public UserInfoPref putUserSexFormat(String sex) {
        putString(Keys.USER_SEX_FORMAT, sex);
        return this;
    }

    public UserInfoPref putUserAddressFormat(String address) {
        putString(Keys.USER_ADDRESS_FORMAT, address);
        return this;
    }

    /**
     * Like the other put methods, it returns this, so a call such as
     * putUserName(n).putUserToken(t) writes both keys on the same instance.
     */
    public UserInfoPref putUserToken(String userToken) {
        putString(Keys.USER_TOKEN, userToken);
        return this;
    }

    public UserInfoPref putLastLoginUserName(String userName) {
        putString(Keys.LAST_LOGIN_USERNAME, userName);
        return this;
    }

    public UserInfoPref putLastLoginPassword(String pwd) {
        putString(Keys.LAST_LOGIN_PASSWROD, pwd);
        return this;
    }

    /**
     * Returns "" when nothing was stored, so callers cannot tell an empty saved value from a
     * missing one; the other string getters behave the same way.
     */
    public String getLastUserName() {
        return getString(Keys.LAST_LOGIN_USERNAME, "");
    }

    public String getLastPassword() {
        return getString(Keys.LAST_LOGIN_PASSWROD, "");
    }

    public String getAddressFormat() {
        return getString(Keys.USER_ADDRESS_FORMAT, "");
    }

    public String getUserSexFormat() {
        return getString(Keys.USER_SEX_FORMAT, "");
    }

    public String getUserName() {
        return getString(Keys.USER_NAME, "");
    }

    public String getUserPhone() {
        return getString(Keys.USER_PHONE, "");
    }

    public String getUserSex() {
        return getString(Keys.USER_SEX, "");
    }

    public String getUserAddress() {
        return getString(Keys.USER_ADDRESS, "");
    }

    /**
     * Defaults to true, unlike the string getters, so the flag reads as on until
     * putOrderUpdate(false) has been stored.
     */
    public boolean getOrderUpdate() {
        return getBoolean(Keys.ORDER_UPDATE, true);
    }

    public String getUserToken() {
        return getString(Keys.USER_TOKEN, "");
    }
}
