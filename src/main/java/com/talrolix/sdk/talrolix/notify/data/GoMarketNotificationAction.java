/*
 * Starts class_name of package_name with the referrer, or opens the store page of package_name.
 */
package com.talrolix.sdk.talrolix.notify.data;

public class GoMarketNotificationAction extends NotificationAction {
    public String package_name;
    public String class_name;
    public String referrer;
}
