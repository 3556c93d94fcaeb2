/*
 * Gson body of IMissionService.gameMessageList: the game's messages for a channel and language.
 */
package com.talrolix.sdk.talrolix.acemsg.data;

import java.util.List;

public class CubeMsgResponseData {
    public int code;
    public String message;
    public CubeMsgResult result;

    public static class CubeMsgResult {
        public List<CubeMsgData> list;
    }
}
