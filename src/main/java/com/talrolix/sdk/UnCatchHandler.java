/*
 * Catches every uncaught exception of the process, saves it as one JSON object in its own file
 * under <externalCacheDir>/crzy_exception_log (the folder UploadExceptionLog sends on the next
 * start), then lets the previous default handler end the process as usual.
 */
package com.talrolix.sdk;

import android.content.Context;
import android.os.Build;

import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class UnCatchHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UnCatchHandler";
    public static final String LOG_DIR = "crzy_exception_log";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final UnCatchHandler instance = new UnCatchHandler();

    /**
     * Stays null until init; saveCrash then writes nothing but the crash still reaches
     * defaultHandler.
     */
    private Context context;
    /**
     * The handler that was installed before init; it gets each crash after the log is saved.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private UnCatchHandler() {
    }

    public static UnCatchHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init: without it defaultHandler would become this, and
        // uncaughtException would call itself without end.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saves first, then delegates, because the platform's default handler ends the process.
        saveCrash(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrash(Thread thread, Throwable ex) {
        // The external cache directory can be null when shared storage is unavailable; no log is
        // written then.
        File root = context == null ? null : context.getExternalCacheDir();
        if (root == null) {
            return;
        }
        File dir = new File(root, LOG_DIR);
        // The exists check comes first so an existing folder is not mistaken for a failed mkdirs.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        FileOutputStream out = null;
        try {
            JSONObject log = new JSONObject();
            log.put("LogTime", CrzyUtils.getCurrentTime());
            log.put("ThreadName", thread.getName());
            log.put("DeviceModel", Build.MANUFACTURER + " " + Build.MODEL);
            log.put("OsVersion", Build.VERSION.RELEASE);
            log.put("AppVersion", CrzyUtils.getVersion(context));
            log.put("SdkVersion", Constant.VERSION_NAME);
            log.put("LogContent", stackTrace.toString());
            // Each crash gets its own file named crash_<millis>_<threadId>.log, so crashes in the
            // same millisecond on different threads still get different names.
            File file = new File(dir, "crash_" + System.currentTimeMillis() + "_" + thread.getId() + ".log");
            out = new FileOutputStream(file);
            out.write(log.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            // Save failures are only logged; the crash still goes on to defaultHandler.
            CrzyLog.e(TAG, "save crash log failed", e);
        } finally {
            if (out != null) {
                // Closed in finally so the file handle is released even when the write fails.
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
