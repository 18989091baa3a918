package com.lorvirel.wu.chongyin.util;

/**
 * String keys for bundle extras, kept in one place so sender and receiver use the same text.
 */
public class GloabalKeys {
    public static final String IMAGES="images";
    public static final String IMAGE_POSITION="images_position";
    public static final String ORDER="order";
    public static final String USERMESSAGE="USER_MESSAGE";
}
