/*
 * Stand-in for the Play Core in-app review token, which can't be had here: the store's intent
 * that shows the review card for one app.
 */
package com.google.android.play.core.review;

import android.content.Intent;

public final class ReviewInfo {

    final Intent reviewIntent;

    ReviewInfo(Intent reviewIntent) {
        this.reviewIntent = reviewIntent;
    }
}
