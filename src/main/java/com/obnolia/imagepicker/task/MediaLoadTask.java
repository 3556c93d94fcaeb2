/*
 * Loads the device's images and videos from MediaStore, grouped by folder. Folder 0 holds all of
 * them; the others are named after the directory the files lie in.
 */
package com.obnolia.imagepicker.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obnolia.imagepicker.R;
import com.obnolia.imagepicker.listener.FolderLoadListener;
import com.obnolia.imagepicker.model.ImageFolder;
import com.obnolia.imagepicker.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaLoadTask implements Runnable {
    /**
     * The column order matters: loadFolders reads DATA at index 0 and MIME_TYPE at index 1.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE
    };

    private final Context context;
    private final FolderLoadListener listener;

    public MediaLoadTask(Context context, FolderLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The Files table lists every kind of media, so this filter keeps only rows of image or
        // video type; the two ? placeholders are filled from args in order.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        listener.onFoldersLoaded(loadFolders(context, MediaStore.Files.getContentUri("external"), selection, args));
    }

    /**
     * Shared by all three load tasks. Rows arrive newest first, so each folder's first item is its
     * newest one and becomes its cover. Every item goes both into the all-media folder and into
     * the folder of its parent directory. Folders are ordered by first appearance, so the folder
     * holding the newest file comes right after the all-media folder.
     */
    static List<ImageFolder> loadFolders(Context context, Uri uri, String selection, String[] args) {
        ImageFolder all = new ImageFolder(context.getString(R.string.all_media));
        // LinkedHashMap keeps the folders in the order they were first met.
        Map<String, ImageFolder> folders = new LinkedHashMap<>();
        // ContentResolver.query may return null; the result is then an empty list.
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a file path are skipped and appear in no folder.
                    if (path == null) {
                        continue;
                    }
                    ImageItem item = new ImageItem(path, cursor.getString(1));
                    all.getImages().add(item);
                    File parent = new File(path).getParentFile();
                    // Grouping is by directory name only, so /a/Camera/x.jpg and /b/Camera/y.jpg
                    // share one folder "Camera". A path with no parent is filed under "/".
                    String folderName = parent == null ? "/" : parent.getName();
                    ImageFolder folder = folders.get(folderName);
                    if (folder == null) {
                        folder = new ImageFolder(folderName);
                        folders.put(folderName, folder);
                    }
                    folder.getImages().add(item);
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
        List<ImageFolder> result = new ArrayList<>();
        // With no items the result is an empty list rather than a lone empty all-media folder, so
        // callers can test isEmpty.
        if (!all.getImages().isEmpty()) {
            result.add(all);
            result.addAll(folders.values());
        }
        return result;
    }
}
