package com.talrolix.sdk.screencapture;

import android.content.Context;
import android.text.TextUtils;

import com.talrolix.sdk.uitl.CrzyLog;

import java.io.File;

public class FileUtil {

    /**
     * Deletes a screenshot file once it is no longer shown or shared.
     */
    public static void deleteScreenShot(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            CrzyLog.d("FileUtil", "delete failed " + path);
        }
    }
}
