/*
 * Entry of the image picker: a builder that writes the choices into PickerConfig and starts
 * ImagePickerActivity for a result, which arrives under "selectItems".
 */
package com.obnolia.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.obnolia.imagepicker.activity.ImagePickerActivity;
import com.obnolia.imagepicker.manager.PickerConfig;
import com.obnolia.imagepicker.utils.ImageLoader;

/**
 * Each setter writes straight into the PickerConfig singleton and returns this for chaining. The
 * values therefore outlive one call chain and carry into later sessions until they are
 * overwritten. start() passes no extras, so every setter has to run before it.
 */
public class ImagePicker {
    private static volatile ImagePicker instance;

    private ImagePicker() {
    }

    /**
     * Double-checked locking: volatile on instance lets threads that skip the lock see a fully
     * built object, and the second null check stops two threads that both passed the first check
     * from each creating one.
     */
    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public ImagePicker setTitle(String title) {
        PickerConfig.getInstance().setTitle(title);
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        PickerConfig.getInstance().setShowCamera(showCamera);
        return this;
    }

    public ImagePicker showGif(boolean showGif) {
        PickerConfig.getInstance().setShowGif(showGif);
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        PickerConfig.getInstance().setMaxCount(maxCount);
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        PickerConfig.getInstance().setImageLoader(imageLoader);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // Launches with a bare Intent; the picked items come back to activity.onActivityResult
        // under the same requestCode.
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
