/*
 * One picture or video on the device. Two items are equal when their paths are.
 */
package com.obnolia.imagepicker.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private String path;
    private String name;
    private String mimeType;
    private long addTime;

    public ImageItem(String path, String name, String mimeType, long addTime) {
        this.path = path;
        this.name = name;
        this.mimeType = mimeType;
        this.addTime = addTime;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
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
