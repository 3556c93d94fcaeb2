/*
 * A media folder: its name and the items in it, newest first.
 */
package com.obnolia.imagepicker.model;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder {
    private String name;
    private List<ImageItem> images = new ArrayList<>();

    public ImageFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public ImageItem getCover() {
        return images.isEmpty() ? null : images.get(0);
    }
}
