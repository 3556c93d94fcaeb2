/*
 * The SDK's notification-listener service; TalroLixSDKClient turns the component off and on again
 * to make the system rebind it.
 */
package com.talrolix.sdk.service;

import android.service.notification.NotificationListenerService;

public class NotificationMonitor extends NotificationListenerService {
}
