/*
 * Stand-in for Firebase Dynamic Links (firebase-dynamic-links), which can't be had here. Short links
 * can't be resolved without the service; a long dynamic link in the launch intent's data
 * (https://<domain>/?link=<deep link>&...) gives its deep link. An intent without one gives null,
 * as the library does when there is no pending link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Task<PendingDynamicLinkData> task = new Task<>();
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        task.setResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
        return task;
    }
}
