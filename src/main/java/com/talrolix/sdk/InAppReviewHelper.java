package com.talrolix.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talrolix.sdk.uitl.CrzyLog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class InAppReviewHelper {
    Activity activity;
    public InAppReviewHelper(Activity activity){
        this.activity = activity;
    }

    /**
     * Runs when requestReviewFlow completes; launchReviewFlow needs the ReviewInfo from a
     * successful request, so a failed request ends here with a log line.
     */
    private void onReviewRequestResult(ReviewManager manager, Task<ReviewInfo> request) {
        if (request.isSuccessful()) {
            CrzyLog.d("InAppReviewHelper", "requestReviewFlow isSuccessful");
            // We got the ReviewInfo object
            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            // Completion and failure are only logged; nothing tells the caller whether a review
            // was shown.
            flow.addOnCompleteListener(task -> {
                CrzyLog.d("InAppReviewHelper", "launchReviewFlow complete");
            });
            flow.addOnFailureListener((exception)->{
                CrzyLog.d("InAppReviewHelper", "launchReviewFlow failure" + exception.getMessage());
            });
        } else {
            // There was some problem, continue regardless of the result.
            CrzyLog.d("InAppReviewHelper", "requestReviewFlow failure");
        }
    }

    /**
     * A new ReviewManager is created on each call, so calls share no state except the Activity.
     */
    public void displayInAppReview(){
        CrzyLog.d("InAppReviewHelper", "displayInAppReview");

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener((task)->{
            onReviewRequestResult(manager, task);
        });
    }

    public void reviewAppOnGooglePlay() {
        try {
            // The URI is built from getPackageName(), so it always points at the app that hosts
            // the SDK.
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the market scheme; the user sees a toast
                // instead of a crash.
                Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // The outer catch covers any other failure, such as in parsing, and only prints the
            // stack trace.
            e.printStackTrace();
        }
    }
}
