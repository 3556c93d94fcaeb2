/*
 * Plays one voice message at a time.
 */
package com.talrolix.sdk.chatui.util;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaManager {
    /**
     * One player is shared and reused across calls, so starting a new sound stops the one playing.
     */
    private static MediaPlayer mediaPlayer;

    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns the player to its idle state so setDataSource accepts a new path.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // A failure is only logged and the completion listener is never called.
            Log.d("MediaManager", "playSound " + e);
        }
    }
}
