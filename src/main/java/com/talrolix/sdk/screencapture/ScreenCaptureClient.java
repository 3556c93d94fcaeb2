/*
 * Turns the Intent returned by the system's screen-capture permission request into a
 * MediaProjection when the client is built, and stops it in onDestroy. OnCaptureListener gives the
 * callbacks around one capture: before it starts, when it starts, and when it ends with a success
 * flag and the image path.
 */
package com.talrolix.sdk.screencapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

/**
 * Holds the media projection granted by the permission result until it is destroyed.
 */
public class ScreenCaptureClient {

    public interface OnCaptureListener {
        void preStartCap();

        void onStartCap();

        boolean onFinishCap(boolean success, String imagePath, CaptureListenerCallback captureListenerCallback);

        interface CaptureListenerCallback {
            void onCapSuccess();
        }
    }

    private MediaProjection mediaProjection;

    public ScreenCaptureClient(Context context, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, data);
    }

    public void onDestroy() {
        if (mediaProjection != null) {
            // Setting the field to null after stop makes a second onDestroy call do nothing.
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
