/*
 * What a tap on a local notification does. data selects the action: "1" opens a URL, "2" the
 * store page, "4" customer service, any other value starts an activity of an installed app.
 */
package com.talrolix.sdk.talrolix.notify.data;

public class NotificationAction {
    public String data;
}
