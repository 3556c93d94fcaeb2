/*
 * Downloads an image over HTTP into the app cache and exposes it to other apps through a
 * FileProvider URI. shareRemoteImage runs the download on a new thread, then posts the chooser
 * launch to the main looper. The share sheet in this package also uses downloadImage and
 * getShareUri. A failed download is only logged, so no chooser appears.
 */
package com.talrolix.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.talrolix.sdk.uitl.CrzyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture from a URL and opens the system share for it.
 */
public class ShareUtil {
    private static final String TAG = "ShareUtil";
    /**
     * Used for the cache folder, the provider authority and starting the chooser; it may or may
     * not be an Activity.
     */
    private Context context;

    public ShareUtil(Context context) {
        this.context = context;
    }

    public void shareRemoteImage(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = downloadImage(context, imageUrl);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(context, file));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, null);
                            // Starting an activity from a context that isn't an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (!(context instanceof Activity)) {
                                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(chooser);
                        }
                    });
                } catch (IOException e) {
                    CrzyLog.d(TAG, "download failed " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Saves the picture at the URL into the app's cache folder.
     */
    static File downloadImage(Context context, String imageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        try {
            // Any status other than 200, redirects included, becomes an IOException before any
            // file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            File dir = new File(context.getCacheDir(), "share");
            dir.mkdirs();
            // The name comes from the URL's hash, so the same URL always maps to the same file and
            // overwrites it. The extension is always png, whatever the real format.
            File file = new File(dir, Integer.toHexString(imageUrl.hashCode()) + ".png");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            // The connection is released whether the copy succeeded or threw.
            connection.disconnect();
        }
    }

    static Uri getShareUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider". It must match the provider
        // declared in the manifest, and the file must sit in a path that provider exposes.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
