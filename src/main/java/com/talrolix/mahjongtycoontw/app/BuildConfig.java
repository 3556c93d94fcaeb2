package com.talrolix.mahjongtycoontw.app;

/**
 * The build constants that TalroLixApplication reads by name; Maven generates no BuildConfig.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talrolix.mahjongtycoontw.app";
    public static final String ENV_TYPE = "release";
}
