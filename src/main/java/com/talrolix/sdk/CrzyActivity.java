/*
 * The AppCompatActivity base of the game's host activity. The host does not pass onStop or the
 * permission results to the SDK itself, so this base hands both on.
 */
package com.talrolix.sdk;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class CrzyActivity extends AppCompatActivity {

    @Override
    protected void onStop() {
        super.onStop();
        TalroLixSDKClient.getInstance().onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TalroLixSDKClient.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
