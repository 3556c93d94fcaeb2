/*
 * Grid of the picker: each cell shows an item with its check state; the check area toggles the
 * selection and the picture opens the preview.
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
import com.obnolia.imagepicker.manager.SelectionManager;
import com.obnolia.imagepicker.model.ImageItem;

import java.util.ArrayList;

/**
 * Cells hold no selection state of their own: the check icon is drawn from SelectionManager at
 * each bind. Clicks report only a position, so the listener decides whether to toggle or preview
 * and must ask for a rebind to redraw the check.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {
    private final Context context;
    private final ArrayList<ImageItem> images;
    private OnItemClickListener onItemClickListener;

    public ImageGridAdapter(Context context, ArrayList<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Bounds-checked lookup that returns null outside 0..size-1, e.g. for NO_POSITION (-1) from a
     * click on a holder being detached.
     */
    public ImageItem getItem(int position) {
        return position >= 0 && position < images.size() ? images.get(position) : null;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_recyclerview_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        ImageItem item = images.get(position);
        if (PickerConfig.getInstance().getImageLoader() != null) {
            PickerConfig.getInstance().getImageLoader().loadImage(holder.image, item.getPath());
        }
        // The video badge shows only when the MIME type starts with "video"; an item with no MIME
        // type counts as a picture.
        holder.video.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        // Because the state is read from SelectionManager only here, a cell redraws its check only
        // once it is rebound, e.g. through notifyItemChanged.
        holder.check.setImageResource(SelectionManager.getInstance().isSelected(item) ? R.drawable.icon_image_checked : R.drawable.icon_image_check);
        // There are two tap targets per cell: the check icon reports onImageItemClick and the
        // picture reports onPreviewItemClick. Both read the position at click time, so it can be
        // -1.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onImageItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onPreviewItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reads as an empty grid.
        return images == null ? 0 : images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView check;
        final View video;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_item_image);
            check = itemView.findViewById(R.id.iv_item_check);
            video = itemView.findViewById(R.id.tv_item_video);
        }
    }

    public interface OnItemClickListener {
        void onImageItemClick(View v, int position);

        void onPreviewItemClick(View v, int position);
    }
}
