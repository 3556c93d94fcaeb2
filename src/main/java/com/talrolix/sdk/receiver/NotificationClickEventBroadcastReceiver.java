/*
 * Handles a tap on a posted notification. It parses the message JSON from notify_content_all and
 * picks either its URL action or its market action. It carries out the action that the data field
 * selects, then deletes the message from NotifyManagement by its cache key. performAction
 * dispatches on data: it uses toGGPlayStore to open a store page, and checkAppInstalled to choose
 * between launching another app and sending the user to the store.
 */
package com.talrolix.sdk.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.talrolix.notify.NotifyManagement;
import com.talrolix.sdk.talrolix.notify.data.GoMarketNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.GoUrlNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;

import java.util.List;

public class NotificationClickEventBroadcastReceiver extends BroadcastReceiver {

    /**
     * The intent is limited to the Play Store package, so on a device without it startActivity
     * throws; that exception and any other failure are only logged. NEW_TASK is needed because a
     * receiver's context is not an activity.
     */
    private void toGGPlayStore(Context context, String pakageName) {
        try {
            if(TextUtils.isEmpty(pakageName))return;
            String strUri = "market://details?id=" + pakageName; //注意：此处为SCHEMA 跳转官方市场url
            Uri uri = Uri.parse(strUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent); //启动GGPlay
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every installed package for an exact name match. A null or empty name, or an empty
     * list, gives false.
     */
    private boolean checkAppInstalled(Context context, String packageName) {
        if(packageName == null || packageName.isEmpty()){
            return false;
        }

        // 获取packagemanager
        PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        if (installedPackages != null && !installedPackages.isEmpty()) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String pkName = installedPackages.get(i).packageName;
                if(packageName.equals(pkName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * data selects the branch. 1 opens url in any matching viewer, and 2 opens the store page for
     * packageName. 4 tries the SDK's customService and falls back to a deep link when that returns
     * false. Any other non-empty value launches the named component, and an empty data does
     * nothing.
     */
    private void performAction(Context context, String requestCode, String data, String packageName, String className, String referrer, String url){
        if(TextUtils.isEmpty(data))return;

        if(data.equals("1")){
            if(!TextUtils.isEmpty(url)){
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }else if(data.equals("2")){
            if(!TextUtils.isEmpty(packageName)){
                toGGPlayStore(context, packageName);
            }
        }else if(data.equals("4")){
            TalroLixSDKInnerProxy proxyInstance = new TalroLixSDKInnerProxy();
            if(!proxyInstance.customService(true)){
                //使用默认cs渠道
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("talrolix://customer.service"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }else {
            // This branch needs package, class and referrer all to be non-empty. For example, a
            // message with a package and class but no referrer does nothing, not even the store
            // fallback.
            if(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)){
                return;
            }

            if(TextUtils.isEmpty(referrer)){
                return;
            }

            boolean isInstall = checkAppInstalled(context, packageName);
            if(!isInstall){
                toGGPlayStore(context, packageName);
                return;
            }

            // Launches the component explicitly and passes the referrer as the action_referrer
            // extra. This startActivity is not wrapped in a try, so a class missing from the
            // installed package throws out of onReceive.
            ComponentName cn = new ComponentName(packageName, className);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("action_referrer", referrer);
            intent.putExtras(bundle);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotifiCliEventBroadcast", "onReceive");

        String content = intent.getStringExtra("notify_content_all");
        Log.d("NotifiCliEventBroadcast", "content = " + content);

        Gson gson = new Gson();
        // A missing extra gives null content, and Gson parses null to null. The field reads below
        // therefore depend on the extra being present.
        NotifyMsgData notifyMsgData = gson.fromJson(content, NotifyMsgData.class);
        String data = null;
        String packageName = null;
        String className = null;
        String referrer = null;
        String url= null;

        GoUrlNotificationAction goUrlNotificationAction = notifyMsgData.goUrlNotificationAction;
        // The URL action is used only when isGoMarket is false and that action exists; otherwise
        // the market action is used. If the market action is also null, data stays null and
        // performAction does nothing.
        if(!notifyMsgData.isGoMarket && goUrlNotificationAction != null){
            data = goUrlNotificationAction.data;
            url= goUrlNotificationAction.url;
        }else{
            // 非跳转链接或缺少链接动作时，按市场动作处理
            GoMarketNotificationAction goMarketNotificationAction = notifyMsgData.goMarketNotificationAction;
            if(goMarketNotificationAction != null){
                data = goMarketNotificationAction.data;
                packageName = goMarketNotificationAction.package_name;
                className = goMarketNotificationAction.class_name;
                referrer = goMarketNotificationAction.referrer;
            }
        }

        String cach_key = notifyMsgData.cache_key;

        performAction(context, "1", data, packageName, className, referrer, url);

        Log.d("NotifiCliEventBroadcast", "cacheKey = " + cach_key);
        // The entry is removed only after the action runs. If launching throws, the removal is
        // skipped and the message stays cached.
        if(!TextUtils.isEmpty(cach_key)){
            NotifyManagement notifyManagement = new NotifyManagement();
            Log.d("NotifiCliEventBroadcast", "cache message = " + notifyManagement.getMessage(cach_key));
            notifyManagement.remove(cach_key);
        }
    }
}
