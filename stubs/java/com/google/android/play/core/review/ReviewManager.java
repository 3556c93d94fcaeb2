/*
 * Stand-in for the Play Core in-app review manager, which can't be had here. A review request
 * gives the Play Store's review intent for this app; launching the flow starts that intent over
 * the activity, and fails when no store app can take it. Whether the user reviewed is not told,
 * as with the library.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Task<ReviewInfo> task = new Task<>();
        task.setResult(new ReviewInfo(new Intent("com.google.android.play.core.review.SHOW_REVIEW")
                .setPackage("com.android.vending")
                .putExtra("package_name", context.getPackageName())));
        return task;
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Task<Void> task = new Task<>();
        try {
            activity.startActivity(reviewInfo.reviewIntent);
            task.setResult(null);
        } catch (ActivityNotFoundException e) {
            task.setException(e);
        }
        return task;
    }
}
