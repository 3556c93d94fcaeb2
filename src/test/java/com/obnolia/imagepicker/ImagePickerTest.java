/*
 * Drives the image picker end to end under Robolectric. Each test registers the in-memory media
 * provider and writes files into Camera and Screenshots folders of the cache directory. It then
 * opens the picker with a limit of two and reads the outcome from toasts, the result code and the
 * "selectItems" extra. Media loads off the main thread, so grids are awaited before rows are
 * clicked, and started screens are built from their recorded intents by hand.
 */
package com.obnolia.imagepicker;

import static com.talrolix.sdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.obnolia.imagepicker.activity.ImagePickerActivity;
import com.obnolia.imagepicker.activity.ImagePreActivity;
import com.obnolia.imagepicker.manager.SelectionManager;
import com.obnolia.imagepicker.model.ImageItem;
import com.talrolix.sdk.chatui.util.GlideLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    private Application app;
    private File camera;
    private File screenshots;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        camera = new File(app.getCacheDir(), "DCIM/Camera");
        screenshots = new File(app.getCacheDir(), "Pictures/Screenshots");
        PickerTestSupport.installMediaStore();
    }

    /** Starts the picker the way the chat does, with at most two items. */
    private ImagePickerActivity openPicker() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is configured through the ImagePicker singleton and started for a result from
        // the host. Robolectric only records that start, so the next lines take the intent and
        // build the real picker from it.
        ImagePicker.getInstance().setTitle("Pick").showCamera(true).showGif(true).setMaxCount(2)
                .setImageLoader(new GlideLoader()).start(host, 163);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(163, started.requestCode);
        return Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<ImageItem> selection(ShadowActivity picker) {
        // Unchecked cast, since the extra is read back only as a Serializable.
        return (List<ImageItem>) picker.getResultIntent().getSerializableExtra("selectItems");
    }

    @Test
    public void refusedStoragePermissionClosesWithTip() {
        ImagePickerActivity picker = openPicker();
        // No permission was granted, so creating the picker requests storage access with request
        // code 3; the denial is then fed back by hand.
        assertEquals(3, shadowOf(picker).getLastRequestedPermission().requestCode);
        picker.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void gridFoldersMaximumAndConfirm() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String s1 = PickerTestSupport.addMedia(app, screenshots, "s1.png", false);
        String c1 = PickerTestSupport.addMedia(app, camera, "c1.jpg", false);
        // DATE_ADDED grows with each insert, so s1 is oldest and the video c2 is newest; Camera
        // therefore lists c2 before c1.
        String c2 = PickerTestSupport.addMedia(app, camera, "c2.mp4", true);
        ImagePickerActivity picker = openPicker();
        RecyclerView grid = picker.findViewById(R.id.rv_images);
        // Folder 0 holds all media, newest first; then Camera and Screenshots.
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);

        picker.findViewById(R.id.tv_folders).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView folders = popup.getContentView().findViewById(R.id.rv_main_imageFolders);
        assertEquals(3, folders.getAdapter().getItemCount());
        // Folder row 1 is Camera; picking it reloads the grid with its two items, renames the
        // folder button and closes the popup.
        PickerTestSupport.row(folders, 1).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) picker.findViewById(R.id.tv_folders)).getText().toString());
        assertFalse(popup.isShowing());

        // Checking rows 0 and 1 selects c2 and then c1, which fills the limit of two, so the
        // commit button reads confirm_msg with 2 and 2.
        PickerTestSupport.row(grid, 0).findViewById(R.id.iv_item_check).performClick();
        PickerTestSupport.row(grid, 1).findViewById(R.id.iv_item_check).performClick();
        assertEquals(app.getString(R.string.confirm_msg, 2, 2),
                ((TextView) picker.findViewById(R.id.tv_commit)).getText().toString());
        picker.findViewById(R.id.tv_folders).performClick();
        // Reuses the folder list found in the first popup. Row 2 is Screenshots, and checking s1
        // there is refused with the maximum toast because two items are already selected.
        PickerTestSupport.row(folders, 2).performClick();
        PickerTestSupport.row(grid, 0).findViewById(R.id.iv_item_check).performClick();
        assertEquals(app.getString(R.string.select_image_max, 2), ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.tv_commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<ImageItem> items = selection(shadowOf(picker));
        assertEquals(2, items.size());
        assertEquals(c2, items.get(0).getPath());
        assertEquals(c1, items.get(1).getPath());
        assertFalse(items.contains(new ImageItem(s1, null)));
        assertTrue(SelectionManager.getInstance().getSelectedItems().isEmpty());
    }

    @Test
    public void systemBackDropsTheSelection() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PickerTestSupport.addMedia(app, camera, "a.jpg", false);
        ImagePickerActivity picker = openPicker();
        RecyclerView grid = picker.findViewById(R.id.rv_images);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        PickerTestSupport.row(grid, 0).findViewById(R.id.iv_item_check).performClick();
        // Back cancels instead of committing: the result is RESULT_CANCELED, and the item checked
        // just before is dropped from SelectionManager.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(SelectionManager.getInstance().getSelectedItems().isEmpty());
    }

    @Test
    public void previewPagesTogglesAndCommitsThroughPicker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PickerTestSupport.addMedia(app, camera, "a.jpg", false);
        String b = PickerTestSupport.addMedia(app, camera, "b.jpg", false);
        PickerTestSupport.addMedia(app, camera, "c.jpg", false);
        ImagePickerActivity picker = openPicker();
        RecyclerView grid = picker.findViewById(R.id.rv_images);
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);

        // Tapping the picture of the second cell previews the folder from there.
        PickerTestSupport.row(grid, 1).findViewById(R.id.iv_item_image).performClick();
        // Tapping the image rather than the check box starts the preview for a result with request
        // code 1; the preview is built from that intent by hand.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        ImagePreActivity preview = Robolectric.buildActivity(ImagePreActivity.class, started.intent).setup().get();
        TextView counter = preview.findViewById(R.id.tv_title);
        // Row 1 is b among c, b, a (newest first), so the preview opens on page index 1 and shows
        // 2/3.
        assertEquals("2/3", counter.getText().toString());

        // Selects the page shown, b; the thumbnail strip follows the selection, so it holds one
        // item.
        preview.findViewById(R.id.ll_pre_select).performClick();
        assertTrue(SelectionManager.getInstance().isSelected(new ImageItem(b, null)));
        RecyclerView thumbs = preview.findViewById(R.id.re_preImage);
        assertEquals(1, thumbs.getAdapter().getItemCount());
        ((ViewPager) preview.findViewById(R.id.vp_main_preImage)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        // On the third page the toggle is pressed twice, selecting and then unselecting that item,
        // so the strip is back to one thumbnail.
        preview.findViewById(R.id.ll_pre_select).performClick();
        preview.findViewById(R.id.ll_pre_select).performClick();
        assertEquals(1, thumbs.getAdapter().getItemCount());

        preview.findViewById(R.id.tv_commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The preview's result is passed to the picker as onActivityResult would receive it; the
        // picker then puts it into its own result and finishes.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        List<ImageItem> items = selection(shadowOf(picker));
        assertEquals(1, items.size());
        assertEquals(b, items.get(0).getPath());
        assertTrue(picker.isFinishing());
    }
}
