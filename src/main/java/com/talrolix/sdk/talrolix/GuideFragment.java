/*
 * The on-screen guide shown while a permission request is open; it closes when the result comes.
 */
package com.talrolix.sdk.talrolix;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talrolix.sdk.R;

public class GuideFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A message-only dialog with no buttons, so it closes only through dismissal, a cancel, or
        // the permission result.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.permission_guide_tips)
                .create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Allowing state loss lets the guide close even when the result arrives after the host has
        // saved its state.
        dismissAllowingStateLoss();
    }
}
