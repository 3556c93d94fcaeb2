/*
 * Loads the device's images from MediaStore, grouped by folder (folder 0 holds all).
 */
package com.obnolia.imagepicker.task;

import android.content.Context;
import android.provider.MediaStore;

import com.obnolia.imagepicker.listener.FolderLoadListener;

/**
 * Reads only the images table, with no filter, and leaves the grouping and ordering to
 * MediaLoadTask.loadFolders.
 */
public class ImageLoadTask implements Runnable {
    private final Context context;
    private final FolderLoadListener listener;

    public ImageLoadTask(Context context, FolderLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener runs on whatever thread calls run(); under TaskExecutor that is the worker
        // thread.
        listener.onFoldersLoaded(MediaLoadTask.loadFolders(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null));
    }
}
