/*
 * The chat screens' three languages, under the names the SDK saves its language with.
 */
package com.talrolix.sdk.chatui.util;

public enum LanguageType {
    CHINESE_TRADITIONAL("zh_TW"),
    CHINESE("zh_CN"),
    ENGLISH("en");

    private final String language;

    LanguageType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
