/*
 * Receives the media folders a load task found; may be called on any thread.
 */
package com.obnolia.imagepicker.listener;

import com.obnolia.imagepicker.model.ImageFolder;

import java.util.List;

public interface FolderLoadListener {
    void onFoldersLoaded(List<ImageFolder> folders);
}
