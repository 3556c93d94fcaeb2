/*
 * Names of the analytics events, event types and user properties the SDK reports.
 */
package com.talrolix.sdk.analytics.event;

/**
 * Constants only. The string values are the names that are reported, so changing a value changes
 * what gets recorded, while renaming a constant does not.
 */
public class EventConstant {
    // events
    public static final String TRANSACTION_OPEN_APP = "open_app";
    /**
     * Further event names, in the same group as open_app above.
     */
    public static final String TRANSACTION_LOGOUT = "logout";
    public static final String TRANSACTION_MISSION = "mission";

    // event types
    public static final String STATUS_CLICK = "click";
    /**
     * Event type values, in the same group as STATUS_CLICK above.
     */
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_SHARE = "share";
    public static final String TYPE_UPDATE = "update";

    // user properties
    public static final String KEY_IP = "ip";
    /**
     * User property keys, in the same group as KEY_IP above.
     */
    public static final String KEY_USER_AGENT = "user_agent";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_GAME_ACCOUNT = "game_account";
    public static final String KEY_LAST_LOGIN_DATE = "last_login_date";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_FB_ID = "fb_id";
    public static final String KEY_GOOGLE_ID = "google_id";
    /**
     * Two separate counts: the missions and the completed missions.
     */
    public static final String KEY_MISSION_COUNT = "mission_count";
    public static final String KEY_COMPLETE_MISSION_COUNT = "complete_mission_count";
    /**
     * The referral code and how many times it has been counted are reported under separate keys.
     */
    public static final String KEY_REFERRAL_CODE = "referral_code";
    public static final String KEY_REFERRAL_CODE_COUNT = "referral_code_count";
}
