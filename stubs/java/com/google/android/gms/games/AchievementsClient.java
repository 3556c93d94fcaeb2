/*
 * Stand-in for Google Play Games Services' achievements client, which can't be had here. Unlocks
 * and step counts are kept in the app's preferences; the achievements screen is an intent for the
 * Play Games app.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {

    private final SharedPreferences store;

    AchievementsClient(Activity activity) {
        store = activity.getApplicationContext().getSharedPreferences("games_achievements", Context.MODE_PRIVATE);
    }

    public Task<Intent> getAchievementsIntent() {
        Task<Intent> task = new Task<>();
        task.setResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").setPackage("com.google.android.play.games"));
        return task;
    }

    public void unlock(String achievementId) {
        store.edit().putBoolean("unlocked." + achievementId, true).apply();
    }

    public void increment(String achievementId, int numSteps) {
        store.edit().putInt("steps." + achievementId, store.getInt("steps." + achievementId, 0) + numSteps).apply();
    }
}
