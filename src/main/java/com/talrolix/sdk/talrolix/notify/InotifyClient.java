/*
 * Schedules and cancels local notifications. delay and repeatInterval are in seconds; a
 * repeatInterval of 0 fires once.
 */
package com.talrolix.sdk.talrolix.notify;

import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotifyMsgData;

public interface InotifyClient {

    void downloadTask(NotifyMsgData data);

    void addNotificationTask(String id, int smallIcon, String title, String message, String pictureURL,
                             NotificationAction action, boolean forceShow, int delay, int repeatInterval);

    void cancelAllNotification();

    void cancelNotification(String id);
}
