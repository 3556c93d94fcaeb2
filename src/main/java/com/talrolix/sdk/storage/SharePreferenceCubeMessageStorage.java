/*
 * SharedPreferences store of the game-message (CubeMsg) flags. Values are put on an editor and
 * written by commit().
 */
package com.talrolix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrolix.sdk.TalroLixApplication;

public class SharePreferenceCubeMessageStorage {
    private static final String SP_NAME = "crzy_cube_message";
    /**
     * A cached singleton. It is rebuilt whenever the application context is a different object
     * from the one it was built with.
     */
    private static SharePreferenceCubeMessageStorage spStorage;

    private final Context context;
    /**
     * One editor is kept for the life of the instance, so puts build up until commit().
     */
    private final SharedPreferences.Editor editor;

    private SharePreferenceCubeMessageStorage(Context context) {
        this.context = context;
        editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
    }

    public static synchronized SharePreferenceCubeMessageStorage getSpStorage() {
        Context appContext = TalroLixApplication.getAppContext();
        // Compared by reference. If the app context changes, a new instance with a fresh editor
        // replaces the old one, and puts not yet committed on the old editor are lost.
        if (spStorage == null || spStorage.context != appContext) {
            spStorage = new SharePreferenceCubeMessageStorage(appContext);
        }
        return spStorage;
    }

    public void saveFirstDelayTime(String key, boolean value) {
        // Staged only; nothing is stored until commit().
        editor.putBoolean(key, value);
    }

    public void commit() {
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
