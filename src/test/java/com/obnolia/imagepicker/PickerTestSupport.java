/*
 * Serves MediaStore queries from one in-memory SQLite table. addMedia writes a real file and
 * inserts its row through the content resolver, and insert stamps the row with a media type taken
 * from the URI. query adds that type to the caller's filter, so image and video queries see only
 * their own rows. row returns a RecyclerView's item view and forces a layout when no holder is
 * bound yet.
 */
package com.obnolia.imagepicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.SdkTestSupport;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's MediaStore for the picker tests (Robolectric has none): a provider under the
 * "media" authority that keeps the rows the tests add in SQLite, plus a row helper.
 */
public class PickerTestSupport extends ContentProvider {
    /**
     * Static and incremented on each insert, so every later row gets a larger DATE_ADDED within
     * one run, which fixes the newest-first order.
     */
    private static long clock = 1_700_000_000L;
    private SQLiteDatabase db;

    public static void installMediaStore() {
        // Registers the provider for the media authority that MediaStore content URIs use, so the
        // picker's resolver queries reach it.
        Robolectric.setupContentProvider(PickerTestSupport.class, "media");
    }

    /** Writes a small file under dir and adds its MediaStore row; returns its path. */
    public static String addMedia(Context context, File dir, String name, boolean video) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, clock++);
        context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** The shown row at this adapter position, laying the list out first if needed. */
    public static View row(RecyclerView list, int position) {
        SdkTestSupport.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // Measuring 480 by 4000 exactly gives room for the rows the tests use; a position
            // beyond what fits would still have no holder, and the return line would throw.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    @Override
    public boolean onCreate() {
        // A null path creates an in-memory database that lives as long as this provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                + " date_added INTEGER, media_type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Example: an Images URI with selection "x" becomes "(x) AND media_type=1"; a URI of
        // neither kind adds no filter.
        String kind = kind(uri) == 0 ? null : "media_type=" + kind(uri);
        String where = selection == null ? kind : kind == null ? selection : "(" + selection + ") AND " + kind;
        return db.query("files", projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("media_type", kind(uri));
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    private static int kind(Uri uri) {
        String path = uri.getPath();
        // The values 1 and 3 match MediaStore's MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO; the choice
        // rests only on the URI path segments.
        return path.contains("/images/") ? 1 : path.contains("/video/") ? 3 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
