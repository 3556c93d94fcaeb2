/*
 * Settings of the chat screens in SharedPreferences; saved values are written on commit().
 */
package com.talrolix.sdk.chatui.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All writes go through one editor per instance: saveInt only stages a value, and nothing reaches
 * the file or other readers until commit.
 */
public class SharePreferenceStorage {
    private static final String NAME = "chat_ui_data";
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public SharePreferenceStorage(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public int getInt(String key) {
        // Returns 0 when the key was never saved, the same as a stored 0.
        return preferences.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        editor.putInt(key, value);
    }

    public void commit() {
        // Writes at once everything staged since the last commit.
        editor.commit();
    }
}
