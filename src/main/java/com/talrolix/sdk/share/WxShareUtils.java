/*
 * Builds WeChat OpenSDK requests for the timeline scene and sends them through the application's
 * WeChat API object. A request carries either a web page with title, description and optional
 * thumbnail, or plain text. Both public methods pass through send, which adds a transaction id.
 */
package com.talrolix.sdk.share;

import android.graphics.Bitmap;

import com.talrolix.sdk.TalroLixApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * WeChat timeline share through the OpenSDK, with the application's WeChat API.
 */
public class WxShareUtils {
    private static final int THUMB_SIZE = 120;

    public static void shareWeb2TimeLine(String url, String title, String description, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The thumbnail is scaled to exactly 120 by 120, whatever its aspect ratio.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        send("webpage", msg);
    }

    public static void shareText2TimeLine(String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        // The text is also set as the description, so the message carries a description as well as
        // its text object.
        msg.description = text;
        send("text", msg);
    }

    private static void send(String type, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type followed by the current millisecond clock, for example
        // "text" followed by the digits of that value.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        TalroLixApplication.getApplication().getmWxApi().sendReq(req);
    }
}
