/*
 * Sticky EventBus event for FullImageActivity: the image and where its row sits on screen.
 */
package com.talrolix.sdk.chatui.enity;

/**
 * A mutable holder filled through its setters before it is posted. Any value that is not set stays
 * 0, or null for the two strings.
 */
public class FullImageInfo {
    private int locationX;
    private int locationY;
    private int width;
    private int height;
    /**
     * The only value read back through a getter.
     */
    private String imageUrl;
    private String from;

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
