/*
 * Google Play Games sign-in for the web login page, plus the achievements and leaderboards of the
 * signed-in player.
 */
package com.talrolix.sdk.google;

import android.content.Intent;

import com.talrolix.sdk.account.User;

public interface IGooglePlayGameClient {
    void init();

    boolean isSigned();

    void loginFailed();

    void loginSuccess(User user);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void signIn();

    void signOut();

    void onShowAchievementsRequested();

    void onShowLeaderboardsRequested();

    void unlockAchievement(String achievementId);

    void incrementAchievement(String achievementId, int numSteps);

    void submitScoreLeaderboard(String id, int score);
}
