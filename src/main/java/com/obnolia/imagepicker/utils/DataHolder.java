/*
 * Hands a media list to the preview screen without putting it in an Intent.
 */
package com.obnolia.imagepicker.utils;

import com.obnolia.imagepicker.model.ImageItem;

import java.util.List;

public class DataHolder {
    private static final DataHolder instance = new DataHolder();

    private List<ImageItem> data;

    public static DataHolder getInstance() {
        return instance;
    }

    public void setData(List<ImageItem> data) {
        this.data = data;
    }

    public List<ImageItem> getData() {
        return data;
    }
}
