/*
 * Loads remote images into views with Glide, bound to the activity's lifecycle.
 */
package com.talrolix.sdk.uitl;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtil {
    private final Activity activity;

    private ImageUtil(Activity activity) {
        this.activity = activity;
    }

    public static ImageUtil getImageUtil(Activity activity) {
        return new ImageUtil(activity);
    }

    public void downloadImage(ImageView target, String url) {
        Glide.with(activity).load(url).into(target);
    }
}
