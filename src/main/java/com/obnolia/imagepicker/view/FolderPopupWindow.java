/*
 * Popup listing the media folders above the picker's bottom bar.
 */
package com.obnolia.imagepicker.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolia.imagepicker.R;
import com.obnolia.imagepicker.adapter.FolderAdapter;
import com.obnolia.imagepicker.model.ImageFolder;

import java.util.List;

public class FolderPopupWindow extends PopupWindow {
    private final FolderAdapter adapter;

    public FolderPopupWindow(Context context, List<ImageFolder> folders) {
        // Inflated with a null parent because a popup has none, so the root's XML layout params
        // are ignored and the sizes set below apply.
        View view = LayoutInflater.from(context).inflate(R.layout.window_image_folders, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv_main_imageFolders);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FolderAdapter(context, folders);
        recyclerView.setAdapter(adapter);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is 60% of the screen height; on a 1920 px tall screen, 1920 × 0.6 gives 1152 px.
        setHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f));
        // A background drawable, here fully transparent, is needed for outside-touch dismissal to
        // work on older Android releases.
        setBackgroundDrawable(new ColorDrawable(0));
        // Focusable so the popup takes key events and the back key dismisses it; together with
        // outside-touchable, a tap outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Exposed so the owner can attach the folder click listener after construction.
     */
    public FolderAdapter getAdapter() {
        return adapter;
    }
}
