/*
 * Small helpers of the chat screens.
 */
package com.talrolix.sdk.chatui.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {
    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
