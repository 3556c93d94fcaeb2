/*
 * The SDK's one persistent store: the signed-in user, the device UUID, the SDK language and the
 * server's language type, the login type and times, the SDK version codes, the mission app list,
 * what the login pages save (account name, country code, password), the currency code and the
 * second-login flags. Everything lives in one SharedPreferences file, so it survives a new process;
 * the user is also kept in memory once read.
 */
package com.talrolix.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.uitl.LanguageType;

import java.util.HashSet;
import java.util.Set;

public class AccountManager {
    private static final String SP_NAME = "crazy_cube_data";
    private static final String KEY_USER = "user";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_LAST_LOG_UPLOAD_TIME = "last_log_upload_time";
    private static final String KEY_SDK_VERSION_CODE = "sdk_version_code";
    private static final String KEY_SDK_PRE_VERSION_CODE = "sdk_pre_version_code";
    private static final String KEY_SDK_LANGUAGE = "app_sdk_language";
    private static final String KEY_LANGUAGE_TYPE = "language_type";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_MISSION_APP_LIST = "mission_app_list";
    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_PASSWORD = "pass_w";
    private static final String KEY_CURRENCY_CODE = "currency_code";
    private static final String KEY_SECOND_LOGIN_PREFIX = "second_login_";
    private static final String KEY_HIDE_SCREEN_CAPTURE_BT = "hide_screen_capture_bt";

    private static AccountManager instance;

    private final Context context;
    private User user;

    private AccountManager(Context context) {
        this.context = context;
    }

    /**
     * One instance per application context: a new process (a new application) starts from what
     * is on disk.
     */
    public static synchronized AccountManager getInstance() {
        Context appContext = TalroLixApplication.getAppContext();
        if (instance == null || instance.context != appContext) {
            instance = new AccountManager(appContext);
        }
        return instance;
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: with nobody signed in it is an empty User whose access token is null.
     */
    public synchronized User getUser() {
        if (user == null) {
            user = getUserFromDisk();
        }
        return user;
    }

    public User getUserFromDisk() {
        String json = sp().getString(KEY_USER, null);
        User stored = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
        return stored == null ? new User() : stored;
    }

    public synchronized void saveUser(User user) {
        this.user = user;
        sp().edit().putString(KEY_USER, new Gson().toJson(user)).commit();
    }

    public synchronized void removeUserAccount() {
        user = null;
        sp().edit().remove(KEY_USER).commit();
    }

    /**
     * A signed-in account whose token the login page has handed over.
     */
    public boolean isVerifySuccessed() {
        return !TextUtils.isEmpty(getUser().getAccessToken());
    }

    public String getUUid() {
        return sp().getString(KEY_UUID, null);
    }

    public void saveUUid(String uuid) {
        sp().edit().putString(KEY_UUID, uuid).commit();
    }

    public long getLastLogUploadTime() {
        return sp().getLong(KEY_LAST_LOG_UPLOAD_TIME, 0);
    }

    public void saveLastLogUploadTime(long time) {
        sp().edit().putLong(KEY_LAST_LOG_UPLOAD_TIME, time).commit();
    }

    public int getSDKVersionCode() {
        return sp().getInt(KEY_SDK_VERSION_CODE, 0);
    }

    public void saveSDKVersionCode(int versionCode) {
        sp().edit().putInt(KEY_SDK_VERSION_CODE, versionCode).commit();
    }

    public void saveSDKPreVersionCode(int versionCode) {
        sp().edit().putInt(KEY_SDK_PRE_VERSION_CODE, versionCode).commit();
    }

    /**
     * Never null: traditional Chinese until a language is saved.
     */
    public String getSDKLanguage() {
        return sp().getString(KEY_SDK_LANGUAGE, LanguageType.CHINESE_TRADITIONAL.getLanguage());
    }

    public void saveSDKLanguage(String language) {
        sp().edit().putString(KEY_SDK_LANGUAGE, language).commit();
    }

    /**
     * The server's language code: 0 traditional Chinese (default), 1 simplified Chinese, 2 English.
     */
    public int getLanguageType() {
        return sp().getInt(KEY_LANGUAGE_TYPE, 0);
    }

    public void saveLanguageType(int languageType) {
        sp().edit().putInt(KEY_LANGUAGE_TYPE, languageType).commit();
    }

    public void saveLoginTime(long time) {
        sp().edit().putLong(KEY_LOGIN_TIME, time).commit();
    }

    public void saveLoginType(int loginType) {
        sp().edit().putInt(KEY_LOGIN_TYPE, loginType).commit();
    }

    public void removeLoginType() {
        sp().edit().remove(KEY_LOGIN_TYPE).commit();
    }

    /**
     * Null while no list is saved.
     */
    public Set<String> getMissionAppList() {
        Set<String> set = sp().getStringSet(KEY_MISSION_APP_LIST, null);
        return set == null ? null : new HashSet<>(set);
    }

    public void saveMissionAppList(Set<String> appList) {
        sp().edit().putStringSet(KEY_MISSION_APP_LIST, new HashSet<>(appList)).commit();
    }

    public void removeMissionAppList() {
        sp().edit().remove(KEY_MISSION_APP_LIST).commit();
    }

    public String getAccountName() {
        return sp().getString(KEY_ACCOUNT_NAME, "");
    }

    public void saveAccountName(String accountName) {
        sp().edit().putString(KEY_ACCOUNT_NAME, accountName).commit();
    }

    public String getCountryCode() {
        return sp().getString(KEY_COUNTRY_CODE, "");
    }

    public void saveCountryCode(String countryCode) {
        sp().edit().putString(KEY_COUNTRY_CODE, countryCode).commit();
    }

    public String getPassW() {
        return sp().getString(KEY_PASSWORD, "");
    }

    public void savePassW(String password) {
        sp().edit().putString(KEY_PASSWORD, password).commit();
    }

    public void saveCurrencyCode(String currencyCode) {
        sp().edit().putString(KEY_CURRENCY_CODE, currencyCode).commit();
    }

    /**
     * 1 until the login page has saved another value for the key.
     */
    public int getSecondLoginTime(String key) {
        return sp().getInt(KEY_SECOND_LOGIN_PREFIX + key, 1);
    }

    public void saveSecondLoginTime(String key, int value) {
        sp().edit().putInt(KEY_SECOND_LOGIN_PREFIX + key, value).commit();
    }

    public boolean getHideScreenCaptureBt() {
        return sp().getBoolean(KEY_HIDE_SCREEN_CAPTURE_BT, false);
    }
}
