/*
 * Settings of one picker session, written by ImagePicker and read by ImagePickerActivity.
 */
package com.obnolia.imagepicker.manager;

import com.obnolia.imagepicker.model.ImageItem;
import com.obnolia.imagepicker.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Process-wide singleton, so values persist from one session to the next. A caller that skips a
 * setter gets the previous session's value, or the field default on first use.
 */
public class PickerConfig {
    private static volatile PickerConfig instance;

    private String title;
    private boolean showCamera;
    private boolean showGif;
    /**
     * Defaults to a single pick.
     */
    private int maxCount = 1;
    /**
     * 0 returns right after a tap; 1 keeps the picker open until confirm and seeds the
     * preselected images.
     */
    private int selectMode = 1;
    /**
     * Has no setter in this class and starts null, so readers must handle null.
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * Null until the host sets one; every adapter that draws checks it first and draws nothing
     * without it.
     */
    private ImageLoader imageLoader;

    private PickerConfig() {
    }

    /**
     * Same double-checked locking as the other singletons; volatile makes the published instance
     * safe to read without the lock.
     */
    public static PickerConfig getInstance() {
        if (instance == null) {
            synchronized (PickerConfig.class) {
                if (instance == null) {
                    instance = new PickerConfig();
                }
            }
        }
        return instance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowGif() {
        return showGif;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getSelectMode() {
        // No setter exists here, so this always returns the field's initial 1.
        return selectMode;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
