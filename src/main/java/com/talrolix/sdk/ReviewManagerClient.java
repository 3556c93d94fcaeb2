/*
 * Starts the Google Play in-app review for the given Activity in two asynchronous steps:
 * commentAndRate2GooglePlay requests a ReviewInfo, and the completion handler launches the review
 * flow only if that request succeeded. No outcome is returned to the caller; success and failure
 * are only logged.
 */
package com.talrolix.sdk;

import android.app.Activity;

import com.talrolix.sdk.uitl.CrzyLog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

class ReviewManagerClient {
    private Activity context;
    public ReviewManagerClient(Activity context){
        this.context = context;
    }

    /**
     * Called once the ReviewInfo request finishes, whether it succeeded or not; launchReviewFlow
     * needs an Activity, which is why the field holds one and not a plain Context.
     */
    private void onReviewRequestResult(ReviewManager reviewManager, Task<ReviewInfo> request) {
        // Request completed
        if (request.isSuccessful()) {
            CrzyLog.d("ReviewManagerClient", "requestReviewFlow isSuccessful");
            // Got the ReviewInfo object
            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = reviewManager.launchReviewFlow(context, reviewInfo);
            flow.addOnCompleteListener(task -> { // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                CrzyLog.d("ReviewManagerClient", task.getResult() + "");
            });
        } else {
            CrzyLog.d("ReviewManagerClient", "requestReviewFlow failed");
        }
    }

    /**
     * Creates a new ReviewManager on each call, so repeated calls do not depend on each other.
     */
    public void commentAndRate2GooglePlay(){
        ReviewManager reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewRequestResult(reviewManager, task));
    }
}
