/*
 * Opens url.
 */
package com.talrolix.sdk.talrolix.notify.data;

/**
 * Carries the address used when the NotificationAction's data is "1".
 */
public class GoUrlNotificationAction extends NotificationAction {
    public String url;
}
