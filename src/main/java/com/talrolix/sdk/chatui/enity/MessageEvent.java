/*
 * EventBus event between the chat screen and the SDK client. type: 0 open the album, 2 ask for
 * the storage permission, 3 close the permission guide.
 */
package com.talrolix.sdk.chatui.enity;

import android.app.Activity;

public class MessageEvent {
    public int type;
    public Activity activity;

    public MessageEvent(int type, Activity activity) {
        this.type = type;
        this.activity = activity;
    }
}
