/*
 * Stand-in for Google Play Games Services' leaderboards client, which can't be had here. Each
 * leaderboard keeps the best score submitted, in the app's preferences; the leaderboards screen is
 * an intent for the Play Games app.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    private final SharedPreferences store;

    LeaderboardsClient(Activity activity) {
        store = activity.getApplicationContext().getSharedPreferences("games_leaderboards", Context.MODE_PRIVATE);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Task<Intent> task = new Task<>();
        task.setResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").setPackage("com.google.android.play.games"));
        return task;
    }

    public void submitScore(String leaderboardId, long score) {
        if (score > store.getLong(leaderboardId, Long.MIN_VALUE)) {
            store.edit().putLong(leaderboardId, score).apply();
        }
    }
}
