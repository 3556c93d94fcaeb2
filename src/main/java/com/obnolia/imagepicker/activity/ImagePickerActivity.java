/*
 * Shows device media in a grid for picking, driven by the shared PickerConfig and SelectionManager
 * singletons. onCreate runs initAll, which reads the config, asks for the storage permission or
 * starts a background load, and then wires the views. The loader's callback fills the grid with
 * the first folder and builds the folder popup on the UI thread. Taps toggle items in
 * SelectionManager, whose count feeds the preview and confirm labels. Previews go to
 * ImagePreActivity through DataHolder under request code 1, and both result-returning paths clear
 * SelectionManager after copying it.
 */
package com.obnolia.imagepicker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolia.imagepicker.R;
import com.obnolia.imagepicker.adapter.FolderAdapter;
import com.obnolia.imagepicker.adapter.ImageGridAdapter;
import com.obnolia.imagepicker.listener.FolderLoadListener;
import com.obnolia.imagepicker.manager.PickerConfig;
import com.obnolia.imagepicker.manager.SelectionManager;
import com.obnolia.imagepicker.manager.TaskExecutor;
import com.obnolia.imagepicker.model.ImageFolder;
import com.obnolia.imagepicker.model.ImageItem;
import com.obnolia.imagepicker.task.ImageLoadTask;
import com.obnolia.imagepicker.task.MediaLoadTask;
import com.obnolia.imagepicker.task.VideoLoadTask;
import com.obnolia.imagepicker.utils.DataHolder;
import com.obnolia.imagepicker.utils.PermissionUtil;
import com.obnolia.imagepicker.view.FolderPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for grid taps and folder picks; images is the adapter's backing list,
 * changed in place and then notified.
 */
public class ImagePickerActivity extends AppCompatActivity implements ImageGridAdapter.OnItemClickListener, FolderAdapter.OnFolderClickListener {
    private TextView titleView;
    private TextView folderView;
    private TextView previewView;
    private TextView commitView;
    private ImageView backButton;
    private RecyclerView imageList;
    private ImageGridAdapter imageAdapter;
    private List<ImageItem> images;
    private List<ImageFolder> folders;
    private FolderPopupWindow folderPopup;
    private GridLayoutManager gridManager;
    private RelativeLayout bottomLayout;
    private String selectedTitle;
    private boolean showCamera;
    private boolean showGif;
    private int maxCount;
    /**
     * Number of grid columns handed to the GridLayoutManager.
     */
    private int spanCount = 4;

    private void initAll() {
        // the config is read first, loading the images depends on it
        readConfig();
        // Runs before findViews and setupRecyclerView, so a load may start first; its results
        // reach images and imageAdapter only through runOnUiThread in FolderLoadCallback.
        checkPermission();
        findViews();
        setupRecyclerView();
        bindClickListeners();
    }

    /**
     * Loading starts here only when the permission is already held; otherwise
     * onRequestPermissionsResult decides between loading and finishing.
     */
    private void checkPermission() {
        if (!PermissionUtil.hasPermission(this)) {
            // answered in onRequestPermissionsResult with request code 3
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
        } else {
            loadImageData();
        }
    }

    private void bindClickListeners() {
        // Back clears the selection and finishes without calling setResult, so the caller gets no
        // selected items.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectionManager.getInstance().removeAll();
                ImagePickerActivity.this.finish();
            }
        });
        folderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // folderPopup stays null until a load delivers at least one folder, so the button
                // does nothing before then; the popup's dismiss listener restores the 0.7 dimming
                // to 1.0.
                if (ImagePickerActivity.this.folderPopup != null) {
                    ImagePickerActivity.this.setWindowAlpha(0.7f);
                    ImagePickerActivity.this.folderPopup.showAsDropDown(ImagePickerActivity.this.bottomLayout, 0, 0);
                }
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImagePickerActivity.this.confirmSelection();
            }
        });
        previewView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImagePickerActivity.this.openPreview();
            }
        });
    }

    private void setupRecyclerView() {
        this.gridManager = new GridLayoutManager(this, spanCount);
        this.imageList.setLayoutManager(this.gridManager);
        this.imageList.setHasFixedSize(true);
        this.imageList.setItemViewCacheSize(50);
        // The cast on the next line holds because images is created as an ArrayList here, and the
        // adapter works on this same list object.
        this.images = new ArrayList();
        this.imageAdapter = new ImageGridAdapter(this, (ArrayList<ImageItem>) this.images);
        this.imageList.setAdapter(this.imageAdapter);
        this.imageAdapter.setOnItemClickListener(this);
    }

    private void findViews() {
        this.backButton = findViewById(R.id.iv_actionBar_back);
        this.titleView = findViewById(R.id.tv_title);
        this.commitView = findViewById(R.id.tv_commit);
        this.previewView = findViewById(R.id.tv_preview);
        this.imageList = findViewById(R.id.rv_images);
        this.folderView = findViewById(R.id.tv_folders);
        this.bottomLayout = findViewById(R.id.rl_bottom);
        // Falls back to the image_picker string when the configured title is null or empty.
        if (TextUtils.isEmpty(this.selectedTitle)) {
            this.titleView.setText(getString(R.string.image_picker));
        } else {
            this.titleView.setText(this.selectedTitle);
        }
    }

    private void openPreview() {
        // Previews only the current selection, starting at page 0; with nothing selected the
        // button does nothing.
        ArrayList<ImageItem> images = new ArrayList(SelectionManager.getInstance().getSelectedItems());
        if (images.size() > 0) {
            DataHolder.getInstance().setData(images);
            Intent intent = new Intent(this, ImagePreActivity.class);
            intent.putExtra("imagePosition", 0);
            startActivityForResult(intent, 1);
        }
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    private void loadImageData() {
        // picks the loader for the configured flags, the full loader is the fallback
        Runnable loadTask = null;
        // Each branch tests both flags, so at most one matches: camera+gif gives MediaLoadTask,
        // gif alone VideoLoadTask, camera alone ImageLoadTask, and neither leaves loadTask null
        // for the fallback below.
        if (this.showCamera && this.showGif) {
            loadTask = new MediaLoadTask(this, new FolderLoadCallback());
        }
        if (!this.showCamera && this.showGif) {
            loadTask = new VideoLoadTask(this, new FolderLoadCallback());
        }
        if (this.showCamera && !this.showGif) {
            loadTask = new ImageLoadTask(this, new FolderLoadCallback());
        }
        if (loadTask == null) {
            loadTask = new MediaLoadTask(this, new FolderLoadCallback());
        }
        // The task reports folders to a FolderLoadCallback, which moves the work onto the UI
        // thread.
        TaskExecutor.getInstance().execute(loadTask);
    }

    class FolderLoadCallback implements FolderLoadListener {
        @Override
        public void onFoldersLoaded(final List<ImageFolder> folders) {
            ImagePickerActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // An empty folder list leaves the grid empty and folderPopup null; otherwise
                    // folder 0 is shown first and appended to images.
                    if (folders.size() > 0) {
                        ImagePickerActivity.this.images.addAll(folders.get(0).getImages());
                        ImagePickerActivity.this.imageAdapter.notifyDataSetChanged();
                        // Copied so the positions onFolderSelected receives index a list this
                        // activity owns, the same one the popup is built from.
                        ImagePickerActivity.this.folders = new ArrayList(folders);
                        ImagePickerActivity.this.folderPopup = new FolderPopupWindow(ImagePickerActivity.this, ImagePickerActivity.this.folders);
                        ImagePickerActivity.this.folderPopup.setAnimationStyle(R.style.imageFolderAnimator);
                        ImagePickerActivity.this.folderPopup.getAdapter().setOnFolderClickListener(ImagePickerActivity.this);
                        ImagePickerActivity.this.folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            public void onDismiss() {
                                ImagePickerActivity.this.setWindowAlpha(1.0f);
                            }
                        });
                        // Refreshes the labels so items preselected in readConfig are counted.
                        ImagePickerActivity.this.updateConfirmButton();
                    }
                }
            });
        }
    }

    private void updateConfirmButton() {
        // Example: 3 selected with maxCount 9 gives preview text with "(3)" appended and an
        // enabled confirm formatted with 3 and 9; 0 disables confirm.
        int size = SelectionManager.getInstance().getSelectedItems().size();
        String previewText = getResources().getString(R.string.preview);
        if (size > 0) {
            previewText = previewText + "(" + size + ")";
        }
        this.previewView.setText(previewText);
        if (size == 0) {
            this.commitView.setEnabled(false);
            this.commitView.setText(getString(R.string.confirm));
            return;
        }
        // When size exceeds maxCount neither branch runs and the confirm button keeps its previous
        // state.
        if (size <= this.maxCount) {
            this.commitView.setEnabled(true);
            this.commitView.setText(String.format(getString(R.string.confirm_msg), size, this.maxCount));
        }
    }

    @Override
    public void onFolderSelected(View v, int position) {
        // position indexes folders, the list the popup was built from, so the popup row and folder
        // line up.
        ImageFolder folder = this.folders.get(position);
        String folderName = folder.getName();
        if (!TextUtils.isEmpty(folderName)) {
            this.folderView.setText(folderName);
        }
        // Grid contents are swapped in place so the adapter keeps the same list object.
        this.images.clear();
        this.images.addAll(folder.getImages());
        this.imageAdapter.notifyDataSetChanged();
        this.folderPopup.dismiss();
    }

    @Override
    public void onImageItemClick(View v, int position) {
        ImageItem item = this.imageAdapter.getItem(position);
        if (item != null) {
            // addOrRemove returns false when the change is refused; the toast then reports
            // maxCount.
            if (SelectionManager.getInstance().addOrRemove(item)) {
                this.imageAdapter.notifyItemChanged(position);
            } else {
                Toast.makeText(this, String.format(getString(R.string.select_image_max), this.maxCount), Toast.LENGTH_SHORT).show();
            }
        }
        // Select mode 0 returns right after any tap, even a refused one or a null item; other
        // modes only refresh the labels.
        if (PickerConfig.getInstance().getSelectMode() == 0) {
            returnSelectedItems();
        } else {
            updateConfirmButton();
        }
    }

    @Override
    public void onPreviewItemClick(View v, int position) {
        if (this.images != null) {
            // Hands over the folder list being shown, and the tapped grid position becomes the
            // first page.
            DataHolder.getInstance().setData(this.images);
            Intent intent = new Intent(this, ImagePreActivity.class);
            intent.putExtra("imagePosition", position);
            startActivityForResult(intent, 1);
        }
    }

    private void confirmSelection() {
        // The selection is copied before removeAll, so the result keeps the items after the
        // manager is cleared.
        ArrayList<ImageItem> resultList = new ArrayList(SelectionManager.getInstance().getSelectedItems());
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectItems", resultList);
        data.putExtras(bundle);
        // Callers read the list from the "selectItems" extra.
        setResult(RESULT_OK, data);
        SelectionManager.getInstance().removeAll();
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview sends -1 only from its commit button, which then returns the selection
        // straight away; any other result leaves the picker open for onResume to refresh.
        if (resultCode == RESULT_OK && requestCode == 1) {
            returnSelectedItems();
        }
    }

    private void returnSelectedItems() {
        // Same result as confirmSelection; reached from select mode 0 and from a committed
        // preview.
        ArrayList<ImageItem> resultList = new ArrayList(SelectionManager.getInstance().getSelectedItems());
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectItems", resultList);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        SelectionManager.getInstance().removeAll();
        finish();
    }

    public void onBackPressed() {
        // Like the back button, the selection is cleared so the next session starts empty.
        SelectionManager.getInstance().removeAll();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepicker);
        initAll();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 matches checkPermission; an empty grantResults array is ignored, and
        // grantResults[0] of 0 means granted.
        if (requestCode == 3 && grantResults.length >= 1) {
            boolean hasPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                loadImageData();
            } else {
                // Without the permission nothing can be loaded, so the tip is shown and the
                // activity finishes.
                Toast.makeText(this, getString(R.string.permission_tip), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any failure while clearing the loader's cache is logged and swallowed so destruction
            // continues.
            PickerConfig.getInstance().getImageLoader().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
        // Redraws check states and labels after returning from the preview, where the selection
        // may have changed.
        if (this.imageAdapter != null) {
            this.imageAdapter.notifyDataSetChanged();
            updateConfirmButton();
        }
    }

    protected void readConfig() {
        this.selectedTitle = PickerConfig.getInstance().getTitle();
        this.showCamera = PickerConfig.getInstance().isShowCamera();
        this.showGif = PickerConfig.getInstance().isShowGif();
        this.maxCount = PickerConfig.getInstance().getMaxCount();
        // Passing maxCount on lets SelectionManager refuse adds beyond the limit.
        SelectionManager.getInstance().setMaxCount(this.maxCount);
        // Only select mode 1 seeds the manager with the configured preselected images.
        if (PickerConfig.getInstance().getSelectMode() == 1) {
            ArrayList<ImageItem> selectedImages = PickerConfig.getInstance().getSelectedImages();
            if (selectedImages != null && selectedImages.size() > 0) {
                SelectionManager.getInstance().addSelectedItems(selectedImages);
            }
        }
    }
}
