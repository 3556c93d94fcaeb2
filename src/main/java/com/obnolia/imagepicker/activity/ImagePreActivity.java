/*
 * Pages through a media list handed over in DataHolder, starting at the imagePosition extra, and
 * lets the user toggle each page's selection in the shared SelectionManager. A horizontal
 * thumbnail strip mirrors the selected items through its own selectedImages list, updated on each
 * toggle, and tapping a thumbnail moves the pager to that item. Commit finishes with result -1,
 * which ImagePickerActivity takes as the signal to return the selection; back finishes without a
 * result.
 */
package com.obnolia.imagepicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnolia.imagepicker.R;
import com.obnolia.imagepicker.adapter.PreviewPagerAdapter;
import com.obnolia.imagepicker.adapter.PreviewThumbAdapter;
import com.obnolia.imagepicker.manager.SelectionManager;
import com.obnolia.imagepicker.model.ImageItem;
import com.obnolia.imagepicker.utils.DataHolder;
import com.obnolia.imagepicker.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreActivity extends AppCompatActivity {
    private List<ImageItem> images;
    private TextView counterView;
    private TextView commitView;
    private HackyViewPager pager;
    private PreviewPagerAdapter pagerAdapter;
    private LinearLayout selectLayout;
    private PreviewThumbAdapter thumbAdapter;
    private ImageView checkIcon;
    private RecyclerView thumbList;
    /**
     * Backs the thumbnail adapter; filled from SelectionManager on open and changed on each
     * toggle.
     */
    private List<ImageItem> selectedImages;
    /**
     * Starting page from the intent; paging does not update it.
     */
    private int position = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_image);
        initialize();
    }

    private void initialize() {
        // Order matters: views first, the pager next because it sets position, then the strip that
        // reads it, and only then code using both images and thumbAdapter.
        findViews();
        setupPager();
        setupThumbList();
        showInitialImage();
        bindListeners();
    }

    private void showInitialImage() {
        // Requires a non-empty images list with position in range.
        updateCheckIcon(this.images.get(this.position));
        updateConfirmButton();
        syncSelection();
    }

    private void bindListeners() {
        findViewById(R.id.iv_actionBar_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImagePreActivity.this.finish();
            }
        });
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // The counter is 1-based: page 0 of 5 shows "1/5".
                ImagePreActivity.this.counterView.setText(String.format("%d/%d", position + 1, ImagePreActivity.this.images.size()));
                ImagePreActivity.this.updateCheckIcon(ImagePreActivity.this.images.get(position));
                ImageItem image = ImagePreActivity.this.images.get(position);
                if (image != null && ImagePreActivity.this.thumbAdapter != null) {
                    ImagePreActivity.this.thumbAdapter.setCurrentImage(image);
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        this.selectLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // addOrRemove returns false when an add would pass the maximum; only a successful
                // toggle updates the icon, confirm label and strip.
                if (SelectionManager.getInstance().addOrRemove(ImagePreActivity.this.images.get(ImagePreActivity.this.pager.getCurrentItem()))) {
                    ImageItem item = ImagePreActivity.this.images.get(ImagePreActivity.this.pager.getCurrentItem());
                    ImagePreActivity.this.updateCheckIcon(item);
                    ImagePreActivity.this.updateConfirmButton();
                    ImagePreActivity.this.onSelectionToggled(item);
                    return;
                }
                Toast.makeText(ImagePreActivity.this, String.format(ImagePreActivity.this.getString(R.string.select_image_max), SelectionManager.getInstance().getMaxCount()), Toast.LENGTH_SHORT).show();
            }
        });
        this.commitView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty Intent suffices because the picker reads the selection from
                // SelectionManager itself.
                ImagePreActivity.this.setResult(RESULT_OK, new Intent());
                ImagePreActivity.this.finish();
            }
        });
        this.thumbAdapter.setOnThumbClickListener(new PreviewThumbAdapter.OnThumbClickListener() {
            @Override
            public void onThumbClick(View v, ImageItem item) {
                ImagePreActivity.this.thumbAdapter.setCurrentImage(item);
                // The index of the tapped item within images becomes the pager page; a toast shows
                // that index.
                int selectedIndex = SelectionManager.getInstance().indexOf(ImagePreActivity.this.images, item);
                Toast.makeText(ImagePreActivity.this, "选中的位置：" + selectedIndex, Toast.LENGTH_LONG).show();
                ImagePreActivity.this.pager.setCurrentItem(selectedIndex);
            }
        });
    }

    private void updateSelectedThumb(ImageItem item) {
        // Adds or removes the item in the strip's list according to its current state in
        // SelectionManager.
        if (SelectionManager.getInstance().isSelected(item)) {
            this.selectedImages.add(item);
        } else {
            this.selectedImages.remove(item);
        }
        this.thumbAdapter.notifyDataSetChanged();
    }

    private void setupPager() {
        // DataHolder must already hold the list; both callers in the picker set it before
        // launching.
        this.images = DataHolder.getInstance().getData();
        this.position = getIntent().getIntExtra("imagePosition", 0);
        this.pagerAdapter = new PreviewPagerAdapter(this, this.images);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setCurrentItem(this.position);
        this.counterView.setText(String.format("%d/%d", this.position + 1, this.images.size()));
    }

    private void setupThumbList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The strip starts empty and syncSelection fills it.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.thumbList.setLayoutManager(layoutManager);
        this.selectedImages = new ArrayList();
        this.selectedImages.clear();
        this.thumbAdapter = new PreviewThumbAdapter(this, this.selectedImages);
        this.thumbList.setAdapter(this.thumbAdapter);
        this.thumbList.smoothScrollToPosition(this.position);
    }

    private void findViews() {
        this.counterView = findViewById(R.id.tv_title);
        this.commitView = findViewById(R.id.tv_commit);
        this.pager = findViewById(R.id.vp_main_preImage);
        this.selectLayout = findViewById(R.id.ll_pre_select);
        this.checkIcon = findViewById(R.id.iv_item_check);
        this.thumbList = findViewById(R.id.re_preImage);
    }

    private void updateCheckIcon(ImageItem item) {
        if (SelectionManager.getInstance().isSelected(item)) {
            this.checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_image_checked));
        } else {
            this.checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_image_check));
        }
    }

    private void updateConfirmButton() {
        // maxCount comes from SelectionManager, which the picker's readConfig set; example: 2
        // selected of 9 enables confirm showing 2 and 9, while over the limit leaves the button
        // unchanged.
        int maxCount = SelectionManager.getInstance().getMaxCount();
        int size = SelectionManager.getInstance().getSelectedItems().size();
        if (size == 0) {
            this.commitView.setEnabled(false);
            this.commitView.setText(getString(R.string.confirm));
            return;
        }
        if (size <= maxCount) {
            this.commitView.setEnabled(true);
            this.commitView.setText(String.format(getString(R.string.confirm_msg), size, maxCount));
        }
    }

    private void onSelectionToggled(ImageItem item) {
        boolean isSelected = SelectionManager.getInstance().isSelected(item);
        // The current page holds the item just toggled, so it is the one added to or removed from
        // the strip.
        int currentPage = this.pager.getCurrentItem();
        if (isSelected) {
            this.selectedImages.add(this.images.get(currentPage));
        } else {
            this.selectedImages.remove(this.images.get(currentPage));
        }
        this.thumbAdapter.notifyDataSetChanged();
        // Scrolls the strip to the item just added; a removed item has no place in it.
        if (isSelected) {
            this.thumbList.smoothScrollToPosition(this.selectedImages.indexOf(item));
        }
    }

    private void syncSelection() {
        // Seeds the strip with every item already selected, then marks the starting page's item as
        // current.
        for (ImageItem image : SelectionManager.getInstance().getSelectedItems()) {
            updateSelectedThumb(image);
        }
        ImageItem startImage = this.images.get(this.position);
        if (startImage != null && this.thumbAdapter != null) {
            this.thumbAdapter.setCurrentImage(startImage);
        }
    }
}
