/*
 * The signed-in SDK account, as the login page hands it over. AccountManager keeps it as JSON; a
 * User with a null access token stands for "nobody is signed in".
 */
package com.talrolix.sdk.account;

import java.util.List;

/**
 * A plain bean that Gson writes and reads by field name, so renaming a field changes its JSON key,
 * and users stored under the old name come back with that field at its default.
 */
public class User {
    private String userName;
    private long userId;
    private String accessToken;
    private String refreshToken;
    private String signInToken;
    private long defaultGameUserId;
    /**
     * Kept as the text that was handed over; it is never parsed here.
     */
    private String lastLoginTime;
    /**
     * The game user ids are strings, unlike the long userId and defaultGameUserId.
     */
    private List<String> gameUserIds;
    private String avatar;
    private boolean newUserRegistration;
    private boolean guest;
    private int accountScore;
    private int languageType;
    private String orgInfo;

    /**
     * Gson and the signed-out case use this form, so every field starts as null, 0 or false.
     */
    public User() {
    }

    /**
     * Sets only the name, id and the two tokens; every other field stays at its default until its
     * setter is called.
     */
    public User(String userName, long userId, String accessToken, String refreshToken) {
        this.userName = userName;
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * AccountManager takes a null or empty token to mean that nobody is signed in.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getSignInToken() {
        return signInToken;
    }

    public void setSignInToken(String signInToken) {
        this.signInToken = signInToken;
    }

    public long getDefaultGameUserId() {
        return defaultGameUserId;
    }

    public void setDefaultGameUserId(long defaultGameUserId) {
        this.defaultGameUserId = defaultGameUserId;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setGameUserIds(List<String> gameUserIds) {
        this.gameUserIds = gameUserIds;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNewUserRegistration(boolean newUserRegistration) {
        this.newUserRegistration = newUserRegistration;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void setAccountScore(int accountScore) {
        this.accountScore = accountScore;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public String getOrgInfo() {
        return orgInfo;
    }

    public void setOrgInfo(String orgInfo) {
        this.orgInfo = orgInfo;
    }
}
