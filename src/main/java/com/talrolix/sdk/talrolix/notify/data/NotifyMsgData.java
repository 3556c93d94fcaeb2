/*
 * A scheduled local notification as NotifyClientBroadcast writes it to JSON and the receivers read
 * it back with Gson; the field names are the JSON keys. location is the cached picture's path.
 */
package com.talrolix.sdk.talrolix.notify.data;

public class NotifyMsgData {
    public String id;
    public int smallIcon;
    public String title;
    public String message;
    public String pictureURL;
    public GoMarketNotificationAction goMarketNotificationAction;
    public GoUrlNotificationAction goUrlNotificationAction;
    public boolean isGoMarket;
    public boolean forceShow;
    public int delay;
    public int repeatInterval;
    public String location;
    public String cache_key;
}
