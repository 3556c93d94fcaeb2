/*
 * Thumbnail strip of the selected items in the preview; the item shown in the pager is framed.
 */
package com.obnolia.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolia.imagepicker.R;
import com.obnolia.imagepicker.manager.PickerConfig;
import com.obnolia.imagepicker.model.ImageItem;

import java.util.List;

/**
 * The pager side calls setCurrentImage as pages change, and that moves the frame. A tap hands back
 * the item itself, not its position, so the listener can find it in whatever list the pager shows.
 */
public class PreviewThumbAdapter extends RecyclerView.Adapter<PreviewThumbAdapter.ThumbHolder> {
    private final Context context;
    private final List<ImageItem> images;
    /**
     * The framed item is matched with ImageItem.equals, i.e. by path, so another instance with the
     * same path is framed too; null frames none.
     */
    private ImageItem currentImage;
    private OnThumbClickListener onThumbClickListener;

    public PreviewThumbAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    public void setCurrentImage(ImageItem currentImage) {
        this.currentImage = currentImage;
        // Rebinds every row because both the previously framed row and the new one must redraw,
        // and neither position is kept.
        notifyDataSetChanged();
    }

    public void setOnThumbClickListener(OnThumbClickListener onThumbClickListener) {
        this.onThumbClickListener = onThumbClickListener;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.item_recyclerview_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {
        final ImageItem item = images.get(position);
        if (PickerConfig.getInstance().getImageLoader() != null) {
            PickerConfig.getInstance().getImageLoader().loadImage(holder.image, item.getPath());
        }
        // Resource 0 removes the background; a recycled holder that framed another item would
        // otherwise keep the frame.
        holder.itemView.setBackgroundResource(item.equals(currentImage) ? R.drawable.bg_thumb_current : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onThumbClickListener != null) {
                    // The item is captured at bind time, so a tap reports the item this row last
                    // showed.
                    onThumbClickListener.onThumbClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_item_thumb);
        }
    }

    public interface OnThumbClickListener {
        void onThumbClick(View v, ImageItem item);
    }
}
