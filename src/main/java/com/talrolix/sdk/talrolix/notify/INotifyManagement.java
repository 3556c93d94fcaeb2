/*
 * The cache of scheduled local notifications: the JSON of each NotifyMsgData under its cache key.
 */
package com.talrolix.sdk.talrolix.notify;

import java.util.Map;

public interface INotifyManagement {

    void addMessage(String key, String message);

    void remove(String key);

    void clear();

    Map<String, ?> getAll();

    String getMessage(String key);
}
