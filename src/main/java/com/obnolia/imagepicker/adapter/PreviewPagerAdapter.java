/*
 * Pages of the preview: one full-size picture per item.
 */
package com.obnolia.imagepicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.obnolia.imagepicker.manager.PickerConfig;
import com.obnolia.imagepicker.model.ImageItem;

import java.util.List;

/**
 * Each page is a new ImageView built in code and removed when destroyed, so pages are never
 * reused.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<ImageItem> images;

    public PreviewPagerAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the right test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_CENTER fits the whole picture inside the page and keeps its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (PickerConfig.getInstance().getImageLoader() != null) {
            // This uses loadPreImage, not loadImage, so the loader can supply the full-size
            // picture here.
            PickerConfig.getInstance().getImageLoader().loadPreImage(imageView, images.get(position).getPath());
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem; without it, dropped pages would pile up in the
        // container.
        container.removeView((View) object);
    }
}
