/*
 * SharedPreferences store of the local notifications waiting to be shown, one string per key.
 * Values are put on an editor and written by commit(); clear() writes at once.
 */
package com.talrolix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrolix.sdk.TalroLixApplication;

import java.util.Map;

public class SharePreferenceNotifyStorage {
    private static final String SP_NAME = "crzy_notify";
    private static SharePreferenceNotifyStorage spStorage;

    private final Context context;
    /**
     * Reads go through sp and see only committed values, not puts still pending on the editor.
     */
    private final SharedPreferences sp;
    private final SharedPreferences.Editor editor;

    private SharePreferenceNotifyStorage(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public static synchronized SharePreferenceNotifyStorage getSpStorage() {
        Context appContext = TalroLixApplication.getAppContext();
        // Same rule as the other store: a different application context object gets a fresh
        // instance, and any uncommitted changes on the old one are lost.
        if (spStorage == null || spStorage.context != appContext) {
            spStorage = new SharePreferenceNotifyStorage(appContext);
        }
        return spStorage;
    }

    public void saveString(String key, String value) {
        editor.putString(key, value);
    }

    public String getString(String key) {
        // Returns null when the key is absent or its change is not yet committed.
        return sp.getString(key, null);
    }

    public void remove(String key) {
        // The removal is only staged; getString still returns the value until commit().
        editor.remove(key);
    }

    public void clear() {
        // Clears and commits in one step. Puts already pending on this editor are still written,
        // because an editor applies its clear before its puts.
        editor.clear().commit();
    }

    public Map<String, ?> getAll() {
        // A snapshot of the committed entries only; the returned map must not be modified.
        return sp.getAll();
    }

    public void commit() {
        editor.commit();
    }
}
