/*
 * Rows of the folder popup: cover, name and item count of each folder.
 */
package com.obnolia.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolia.imagepicker.R;
import com.obnolia.imagepicker.manager.PickerConfig;
import com.obnolia.imagepicker.model.ImageFolder;

import java.util.List;

/**
 * Keeps the caller's list reference rather than a copy, so edits to that list show only after a
 * notify call. Row taps report only a position; the listener maps it back to a folder.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
    private final Context context;
    private final List<ImageFolder> folders;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnFolderClickListener onFolderClickListener;

    public FolderAdapter(Context context, List<ImageFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setOnFolderClickListener(OnFolderClickListener onFolderClickListener) {
        this.onFolderClickListener = onFolderClickListener;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row's XML layout params take effect.
        return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.item_recyclerview_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        ImageFolder folder = folders.get(position);
        holder.name.setText(folder.getName());
        // Shows the folder's item count, e.g. a folder holding 12 items reads "12".
        holder.count.setText(String.valueOf(folder.getImages().size()));
        // An empty folder has no cover, and without a loader nothing can draw; in either case the
        // cover view is left as it is.
        if (folder.getCover() != null && PickerConfig.getInstance().getImageLoader() != null) {
            PickerConfig.getInstance().getImageLoader().loadImage(holder.cover, folder.getCover().getPath());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFolderClickListener != null) {
                    // The position is read at click time instead of capturing the bound position,
                    // so it stays right after rows move; during layout changes it can be
                    // NO_POSITION (-1).
                    onFolderClickListener.onFolderSelected(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reads as zero rows.
        return folders == null ? 0 : folders.size();
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        FolderHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_item_imageCover);
            name = itemView.findViewById(R.id.tv_item_folderName);
            count = itemView.findViewById(R.id.tv_item_imageSize);
        }
    }

    public interface OnFolderClickListener {
        void onFolderSelected(View v, int position);
    }
}
