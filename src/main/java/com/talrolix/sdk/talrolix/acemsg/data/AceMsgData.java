/*
 * Gson body of IMissionService.listEventMessage: the event messages of a channel, whose content
 * the SDK shows as tips.
 */
package com.talrolix.sdk.talrolix.acemsg.data;

import java.util.List;

public class AceMsgData {
    public int code;
    public String message;
    public AceMsgResult result;

    public static class AceMsgResult {
        public List<EventMessage> list;
    }

    public static class EventMessage {
        public String id;
        public String content;
    }
}
