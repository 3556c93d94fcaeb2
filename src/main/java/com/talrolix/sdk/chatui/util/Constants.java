/*
 * Session state of the chat module, filled from the launch extras and the login reply.
 */
package com.talrolix.sdk.chatui.util;

public class Constants {
    public static String URL;
    public static String CUSTOM_SERVICE_NAME;
    /**
     * 0 traditional Chinese, 1 simplified Chinese, 2 English.
     */
    public static int languageType;
    public static String accessToke;
    public static long userId;
    public static String IMAGE_PATH;
    public static String APP_DEVICE_ID;
    public static String USER_AVATAR_URL;
    public static String CS_AVATAR_URL;
}
