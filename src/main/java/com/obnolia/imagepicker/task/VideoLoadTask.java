/*
 * Loads the device's videos from MediaStore, grouped by folder (folder 0 holds all).
 */
package com.obnolia.imagepicker.task;

import android.content.Context;
import android.provider.MediaStore;

import com.obnolia.imagepicker.listener.FolderLoadListener;

/**
 * Reads only the videos table, with no filter, and leaves the grouping and ordering to
 * MediaLoadTask.loadFolders.
 */
public class VideoLoadTask implements Runnable {
    private final Context context;
    private final FolderLoadListener listener;

    public VideoLoadTask(Context context, FolderLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener runs on whatever thread calls run(); under TaskExecutor that is the worker
        // thread.
        listener.onFoldersLoaded(MediaLoadTask.loadFolders(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null));
    }
}
