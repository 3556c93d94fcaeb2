/*
 * Reads every message that NotifyManagement has cached, parses each one from JSON into
 * NotifyMsgData and posts it again as a system notification. onReceive must set the shared manager
 * field before showCachedNotification runs, because createNotification registers the channel
 * through it and showNotification posts through it. Each notification gets a click PendingIntent
 * that carries the whole message as JSON under notify_content_all.
 * NotificationClickEventBroadcastReceiver parses that same extra.
 */
package com.talrolix.sdk.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.notify.NotifyManagement;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Random;

public class CbAceBootReceiver extends BroadcastReceiver {

    private NotificationManager manager;
    /**
     * NotificationBroadcastReceiver uses the same channel id and name, so both receivers post into
     * one channel. Registering an id that already exists does not create a second channel.
     */
    private static String channelId = "my_channel_01";
    private static String channelName = "my_channel_01";

    private PendingIntent createBroadcastPendingIntent(Context context, int requestCode, String data, String packageName, String className, String referrer, String url, String cacheKey){
        if(TextUtils.isEmpty(data))return null;

        Intent intent =  new Intent();
        intent.putExtra("notify_action_data", data);
        intent.putExtra("notify_action_packagename", packageName);
        intent.putExtra("notify_action_classname", className);
        intent.putExtra("notify_action_referrer", referrer);
        intent.putExtra("notify_action_url", url);
        intent.putExtra("notify_cache_key", cacheKey);

        intent.setAction("cbace.intent.action.CBACE_NOTIFY_EVENT_CLICK");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Serializes the whole message into the intent and limits delivery to this app's package. With
     * FLAG_UPDATE_CURRENT, a pending intent that has the same request code and action gets its
     * extras replaced by the new JSON. FLAG_IMMUTABLE stops whoever sends the PendingIntent from
     * filling in the intent.
     */
    private PendingIntent createBroadcastPendingIntent(Context context, int requestCode, NotifyMsgData notifyMsgData){
        Intent intent =  new Intent();
        intent.putExtra("notify_content_all",new Gson().toJson(notifyMsgData));

        intent.setAction("cbace.intent.action.CBACE_NOTIFY_EVENT_CLICK");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * On API 26 and up the channel is registered through manager first, so manager must already be
     * set. A smallIcon of 0 is not a valid resource, so the bundled download drawable is used
     * instead. A null pendingIntent or image just leaves that part unset.
     */
    private Notification createNotification(Context context, String subText, int smallIcon, String title, String contentText, boolean close, Bitmap image, PendingIntent pendingIntent){
        Notification myNotification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);// 创建渠道
            manager.createNotificationChannel(mChannel); // 注册渠道

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSubText(subText);   //设置通知的副标题
            builder.setContentTitle(title);       // 设置通知的标题
            builder.setContentText(contentText);     // 设置通知的内容

            builder.setPriority(Notification.PRIORITY_DEFAULT);  // 设置通知的优先级
            builder.setAutoCancel(close);               // 设置通知被点击一次是否清除

            if(smallIcon == 0){
                builder.setSmallIcon(R.drawable.download); // 设置通知的小图标（只能使用alpha图层的图片进行设置）
            }else{
                builder.setSmallIcon(smallIcon);
            }

            if(pendingIntent != null){
                builder.setContentIntent(pendingIntent);
            }

            if(image != null){
                builder.setLargeIcon(image);
            }
            myNotification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSubText(subText);   //设置通知的副标题
            builder.setContentTitle(title);       // 设置通知的标题
            builder.setContentText(contentText);     // 设置通知的内容

            builder.setPriority(Notification.PRIORITY_DEFAULT);  // 设置通知的优先级
            builder.setAutoCancel(close);               // 设置通知被点击一次是否清除

            if(smallIcon == 0){
                builder.setSmallIcon(R.drawable.download); // 设置通知的小图标（只能使用alpha图层的图片进行设置）
            }else{
                builder.setSmallIcon(smallIcon);
            }

            if(pendingIntent != null){
                builder.setContentIntent(pendingIntent);
            }

            if(image != null){
                builder.setLargeIcon(image);
            }
            myNotification = builder.build();
        }
        return myNotification;
    }

    private void showNotification(int id, Notification notification){
        manager.notify(id, notification);
    }

    /**
     * Expects content to be NotifyMsgData JSON. If location cannot be opened, the exception is
     * only logged and is stays null. The request code and the notification id are drawn separately
     * from 0 to 999. Two cached messages can therefore share an id, and then the later one
     * replaces the earlier one on screen.
     */
    private void showCachedNotification(Context context, String content) {
        Gson gson = new Gson();
        NotifyMsgData data = gson.fromJson(content, NotifyMsgData.class);

        FileInputStream is = null;
        try {
            is = new FileInputStream(data.location);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The app's name becomes the subtext, and forceShow is passed as the auto-cancel flag.
        String appName = context.getResources().getString(R.string.app_name);
        Random ran = new Random();
        PendingIntent pendingIntent = createBroadcastPendingIntent(context, ran.nextInt(1000), data);
        Notification notification = createNotification(context, appName, data.smallIcon, data.title, data.message, data.forceShow, bitmap, pendingIntent);
        showNotification(new Random().nextInt(1000), notification);
        Log.d("TalroLixBootReceiver", "startService");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TalroLixBootReceiver", "TalroLixBootReceiver onReceive");
        // getSystemService(Class) exists only from API 23, so older devices look the service up by
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = context.getSystemService(NotificationManager.class);
        } else {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotifyManagement notifyManagement = new NotifyManagement();
        // Each value is cast to String, so every cached value must be a String of message JSON. If
        // one message fails to parse, the exception ends the loop and the rest are not shown.
        Iterator<?> interator = notifyManagement.getAll().values().iterator();
        while (interator.hasNext()) {
            String element = (String) interator.next();
            Log.d("TalroLixBootReceiver", element);
            showCachedNotification(context, element);
        }
    }
}
