/*
 * Reply of GET /payment/channelProductId: the store's product ids of the game, each with the
 * game's product code.
 */
package com.talrolix.sdk.data;

import java.util.List;

public class ChannelProductIdResponse {
    public int code;
    public String message;
    public Result result;

    public static class Result {
        public List<Item> list;
    }

    public static class Item {
        public String channelProductId;
        public String productCode;
    }
}
