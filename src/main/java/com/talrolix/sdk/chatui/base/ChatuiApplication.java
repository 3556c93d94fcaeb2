/*
 * The Application base of the chat UI module, under TalroLixApplication.
 */
package com.talrolix.sdk.chatui.base;

import android.app.Application;

public class ChatuiApplication extends Application {
}
