/*
 * Storage permission check of the picker.
 */
package com.obnolia.imagepicker.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public static boolean hasPermission(Context context) {
        // Only checks READ_EXTERNAL_STORAGE and never requests it; it returns true only when the
        // permission is granted.
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
