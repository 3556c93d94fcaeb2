/*
 * Image loading engine the picker is given through ImagePicker.setImageLoader and keeps in
 * PickerConfig; the grid, folder list, pager and thumbnails draw through it.
 */
package com.obnolia.imagepicker.utils;

import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    /**
     * Thumbnail for the grid, folder list and thumbnail strip.
     */
    void loadImage(ImageView imageView, String imagePath);

    /**
     * Full-size image for the preview pager.
     */
    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}
