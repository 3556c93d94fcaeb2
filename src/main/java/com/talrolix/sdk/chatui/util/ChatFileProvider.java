/*
 * The chat's FileProvider (authority com.chatui.fileprovider). Its own subclass, because the
 * host declares androidx's FileProvider under another authority and one class can be declared
 * only once.
 */
package com.talrolix.sdk.chatui.util;

import androidx.core.content.FileProvider;

public class ChatFileProvider extends FileProvider {
}
