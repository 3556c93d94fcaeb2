/*
 * Turns one broadcast that carries a NotifyMsgData message as JSON into a posted notification.
 * onReceive first fetches the NotificationManager into manager. onHandleIntent then parses the
 * message, loads an optional large icon from the file at its location, builds a click
 * PendingIntent that carries the message back as JSON, and posts the notification. The notify_id
 * extra serves both as the PendingIntent request code and as the notification id.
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

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;
import com.talrolix.sdk.uitl.CrzyLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "NotificationBroadcastReceiver";
    private NotificationManager manager;
    private static String channelId = "my_channel_01";
    private static String channelName = "my_channel_01";

    /**
     * With FLAG_UPDATE_CURRENT, a later message sent with the same notify_id overwrites this
     * pending intent's extras. This matches how the notification with that id is itself replaced.
     * FLAG_IMMUTABLE stops whoever sends the PendingIntent from changing the intent.
     */
    private PendingIntent createBroadcastPendingIntent(Context context, int requestCode, NotifyMsgData notifyMsgData){
        Intent intent =  new Intent();
        intent.putExtra("notify_content_all",new Gson().toJson(notifyMsgData));
        CrzyLog.d(TAG, "createBroadcastPendingIntent msg = " + new Gson().toJson(notifyMsgData));
        intent.setAction("cbace.intent.action.CBACE_NOTIFY_EVENT_CLICK");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * On API 26 and up the channel is registered first, which needs manager to be set by init.
     * When smallIcon is 0, the fallback is ic_launcher on API 26 and up but the download drawable
     * below that.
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
                builder.setSmallIcon(R.drawable.ic_launcher); // 设置通知的小图标（只能使用alpha图层的图片进行设置）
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

    /**
     * Must run before createNotification or showNotification, because both use manager.
     * getSystemService(Class) exists only from API 23.
     */
    private void init(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = context.getSystemService(NotificationManager.class);
        } else {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    private void showNotification(int id, Notification notification){
        manager.notify(id, notification);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Intent Service
    ///////////////////////////////////////////////////////////////////////////
    protected void onHandleIntent(Context context, Intent intent) {
        CrzyLog.d(TAG, "onHandleIntent");
        CrzyLog.d(TAG, "show notification Time = " + System.currentTimeMillis());

        int notifyId = 0;
        String contentAll = intent.getStringExtra("notify_content_all");
        // If notify_content_all is missing, nothing is shown.
        if(contentAll == null)return;

        Gson gson = new Gson();
        NotifyMsgData notifyMsgData = gson.fromJson(contentAll, NotifyMsgData.class);
        CrzyLog.d(TAG, "notifyMsgData cache key = " + notifyMsgData.cache_key);

        // A missing notify_id leaves the value at 0. For example, if two broadcasts both lack it,
        // both use id 0 and the second notification replaces the first.
        notifyId = intent.getIntExtra("notify_id", notifyId);

        FileInputStream is = null;
        // An empty or missing location skips the file, and a file that cannot be opened is only
        // logged. Either way bitmap is null and no large icon is set.
        if(!TextUtils.isEmpty(notifyMsgData.location)){
            try {
                is = new FileInputStream(notifyMsgData.location);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Bitmap bitmap = is != null ? BitmapFactory.decodeStream(is) : null;
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PendingIntent pendingIntent = createBroadcastPendingIntent(context, notifyId, notifyMsgData);
        // The subtext is empty here, and forceShow decides whether tapping the notification clears
        // it.
        Notification notification = createNotification(context, "", notifyMsgData.smallIcon, notifyMsgData.title, notifyMsgData.message, notifyMsgData.forceShow, bitmap, pendingIntent);

        CrzyLog.d(TAG, "notifyId = " + notifyId);
        showNotification(notifyId, notification);
    }

    /**
     * Runs init before handling the intent so that manager is set on this receiver instance.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        CrzyLog.d(TAG, "onReceive");
        init(context);
        onHandleIntent(context, intent);
    }
}
