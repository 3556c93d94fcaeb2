/*
 * One picture or video on the device. Two items are equal when their paths are.
 */
package com.obnolia.imagepicker.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private String path;
    private String mimeType;

    public ImageItem(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && TextUtils.equals(path, ((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
