/*
 * The image picker's loading engine on Glide.
 */
package com.talrolix.sdk.chatui.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obnolia.imagepicker.utils.ImageLoader;

public class GlideLoader implements ImageLoader {
    /**
     * Holds the application context of the last loaded view, so clearMemoryCache can reach Glide
     * without keeping an activity alive.
     */
    private transient Context context;

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        context = imageView.getContext().getApplicationContext();
        // Thumbnails are center-cropped to fill their cell.
        Glide.with(imageView.getContext()).load(imagePath).centerCrop().into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        context = imageView.getContext().getApplicationContext();
        // The preview loads without cropping, so the whole image shows.
        Glide.with(imageView.getContext()).load(imagePath).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Before any image has loaded there is no context and nothing is cleared.
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
