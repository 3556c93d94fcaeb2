/*
 * The chat screens' three languages, under the names the SDK saves its language with.
 */
package com.talrolix.sdk.chatui.util;

public enum LanguageType {
    CHINESE_TRADITIONAL("ch_traditional"),
    CHINESE("ch_simplified"),
    ENGLISH("english");

    private final String language;

    LanguageType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
