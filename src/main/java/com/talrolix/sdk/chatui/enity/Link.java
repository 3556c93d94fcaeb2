/*
 * A link carried by a message row.
 */
package com.talrolix.sdk.chatui.enity;

public class Link {
    private String url;

    public String getUrl() {
        return url;
    }
}
