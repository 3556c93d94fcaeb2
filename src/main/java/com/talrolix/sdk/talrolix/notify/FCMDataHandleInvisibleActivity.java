/*
 * Handles a tapped push message: an activity shrunk to a one-pixel window reads the message
 * extras, picks a target from the action value, launches it and finishes at once. The target can
 * be a web link, a store page, an installed app or the customer-service screen. startGame checks
 * that the package is installed, falling back to its store page, and that the named activity is
 * exported before launching it with the referrer extra.
 */
package com.talrolix.sdk.talrolix.notify;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.talrolix.sdk.uitl.CrzyLog;

import java.util.List;

public class FCMDataHandleInvisibleActivity extends Activity {

    /**
     * Scans the installed package list for an exact name match; a null or empty name returns false
     * without querying the package manager.
     */
    private boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        if (packageInfo != null && !packageInfo.isEmpty()) {
            for (int i = 0; i < packageInfo.size(); i++) {
                if (pkgName.equals(packageInfo.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startGame(Context context, String packageName, String activityName, String referrer) {
        // All three values are required; if any is missing nothing is launched and the store is
        // not opened either.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName) || TextUtils.isEmpty(referrer)) {
            return;
        }
        if (!checkAppInstalled(context, packageName)) {
            toGGPlayStore(context, packageName);
            return;
        }
        ComponentName componentName = new ComponentName(packageName,
                activityName);
        // Only an exported activity can be started by another app, so a non-exported or unknown
        // component is skipped quietly instead of reaching startActivity.
        if (!isExportedActivity(context, componentName)) {
            return;
        }
        Intent intent = new Intent();
        Bundle mExtra = new Bundle();
        mExtra.putString("action_referrer", referrer);
        intent.putExtras(mExtra);
        intent.setComponent(componentName);
        // The target starts in its own task, apart from this activity, which finishes right after.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isExportedActivity(Context context, ComponentName componentName) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, 0);
            // A missing package or class throws NameNotFoundException, which is treated the same
            // as not exported.
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void toGGPlayStore(Context context, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // The market URI is limited to the store app through setPackage; if no such app can
            // handle it, startActivity throws and the catch only logs it.
            String browserLocation = "market://details?id=" + packageName;
            Uri browser = Uri.parse(browserLocation);
            Intent intent = new Intent(Intent.ACTION_VIEW, browser);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrzyLog.d("InvisibleActivity", "onCreate");
        Window mWin = getWindow();
        // Places the window at the top-left corner at one pixel by one so nothing visible appears;
        // FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
        mWin.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = mWin.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = 1;
        lp.height = 1;
        lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWin.setAttributes(lp);
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        CrzyLog.d("InvisibleActivity", "bundle = " + mBundle);

        if (mBundle != null) {
            String mSentPriority = mBundle.getString("google.delivered_priority");
            long mSentTime = mBundle.getLong("google.sent_time");
            int mTtl = mBundle.getInt("google.ttl");
            String mOriginalPriority = mBundle.getString("google.original_priority");

            //Parse FcmData
            String action = mBundle.getString("action");
            String from = mBundle.getString("from");
            String icon = mBundle.getString("icon");
            String link = mBundle.getString("link");
            String title = mBundle.getString("title");
            String mMsgId = mBundle.getString("google.message_id");
            String gameUserId = mBundle.getString("gameUserId");
            String mMsgText = mBundle.getString("content");
            String mCollapseKey = mBundle.getString("collapse_key");
            CrzyLog.d("InvisibleActivity", "actionT = " + action);
            String actionT;
            // Maps the action to a code: game 3, market 2, cs 4, and anything else, including
            // null, 1. For example action market gives 2 and opens the store page for the
            // packageName extra.
            if ("game".equals(action)) {
                actionT = "3";
            } else if ("market".equals(action)) {
                actionT = "2";
            } else if ("cs".equals(action)) {
                actionT = "4";
            } else {
                actionT = "1";
            }
            // Code 1 opens the link only when one is present; code 1 with no link does nothing but
            // finish.
            if (actionT.equals("1") && !TextUtils.isEmpty(link)) {
                Uri uri = Uri.parse(link);
                Intent intentNew = new Intent(Intent.ACTION_VIEW, uri);
                intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // If no app can handle the link, the exception is only logged.
                    startActivity(intentNew);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (actionT.equals("3")) {
                String packageName = mBundle.getString("packageName");
                String activityName = mBundle.getString("className");
                String referrer = mBundle.getString("referrer");
                startGame(this, packageName, activityName, referrer);
            } else if (actionT.equals("2")) {
                String packageName = mBundle.getString("packageName");
                toGGPlayStore(this, packageName);
            } else if (actionT.equals("4")) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Opens whichever activity handles the talrolix customer.service URI with the
                // default category.
                Uri uri = Uri.parse("talrolix://customer.service");
                intent.setData(uri);
                startActivity(intent);
            }
        }
        // Finish runs after every branch, including when the intent has no extras, so the activity
        // does not stay on screen.
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CrzyLog.d("InvisibleActivity", "onNewIntent");
    }
}
