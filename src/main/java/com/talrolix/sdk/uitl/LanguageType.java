/*
 * The SDK's three languages and the names under which they are saved and passed around.
 */
package com.talrolix.sdk.uitl;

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
