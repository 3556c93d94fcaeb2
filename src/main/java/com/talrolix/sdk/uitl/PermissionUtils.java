/*
 * Storage-permission checks and requests. While a request is open a GuideFragment tells the player
 * why the permission is needed.
 */
package com.talrolix.sdk.uitl;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talrolix.sdk.talrolix.GuideFragment;

public class PermissionUtils {
    public static boolean isGrantExternalR(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for storage access with the request code; the result comes to the activity's
     * onRequestPermissionsResult. Returns the guide shown meanwhile, or null when the permission
     * is already held or the activity can't show one.
     */
    public static GuideFragment requestExternalWPermission(Activity activity, int requestCode) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        GuideFragment guideFragment = null;
        if (!granted && activity instanceof FragmentActivity) {
            guideFragment = new GuideFragment();
            guideFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "guide");
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return guideFragment;
    }
}
