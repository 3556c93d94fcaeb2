/*
 * Static helpers of the SDK: the request headers of the game server, the JSON handed back to H5
 * pages, build-config and version look-ups, screen sizes, store and browser intents, network
 * state, cookies and image files.
 */
package com.talrolix.sdk.uitl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrzyUtils {
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_UUID = "uuid";
    public static final String HEADER_SIGN = "sign";

    /**
     * The headers of a signed-in request: the device UUID (when one is stored), the access token
     * as a bearer token (when given) and, for a request with a body, the MD5 of that body's JSON.
     */
    public static Map<String, String> createHeader(String accessToken, String body) {
        Map<String, String> header = createHeaderUUid();
        if (!TextUtils.isEmpty(accessToken)) {
            header.put(HEADER_AUTHORIZATION, "Bearer " + accessToken);
        }
        if (!TextUtils.isEmpty(body)) {
            header.put(HEADER_SIGN, MD5Util.MD5Encode(body));
        }
        return header;
    }

    /**
     * The device UUID header alone, when one is stored.
     */
    public static Map<String, String> createHeaderUUid() {
        Map<String, String> header = new HashMap<>();
        String uuid = AccountManager.getInstance().getUUid();
        if (!TextUtils.isEmpty(uuid)) {
            header.put(HEADER_UUID, uuid);
        }
        return header;
    }

    /**
     * The reply to an H5 page: {"code": status, "data": {...}}; status 0 failed, 1 succeeded,
     * 2 cancelled. A null map leaves data out.
     */
    public static JSONObject getCallback2H5Data(int code, Map<String, Object> data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            if (data != null) {
                jsonObject.put("data", new JSONObject(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A field of the host app's BuildConfig, read by reflection; null when there is none.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            return clazz.getField(fieldName).get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    public static boolean isDebug() {
        return Constant.SDK_MODE == Constant.SDK_MODE_DEBUG;
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceID() {
        return Settings.Secure.getString(TalroLixApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the app, in the store app when there is one, else in the browser.
     */
    public static void launchAppDetail(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            go2Web(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Opens the system settings page of an installed app (for example a disabled store app).
     */
    public static void launchLocalAppDetail(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void go2Web(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CrzyLog.d("CrzyUtils", "no browser for " + url);
        }
    }

    /**
     * An intent that shows the page in the Facebook app when it is installed, else in the
     * browser; null without a URL.
     */
    public static Intent newFacebookIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (checkAppInstalled(context, "com.facebook.katana")) {
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean IsAirModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Keeps the web view's cookies (those of the URL among them) and writes them to disk.
     */
    public static void syncCookie(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.flush();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * The decoded image file, or null when it can't be read.
     */
    public static Bitmap getImageFromDisk(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
