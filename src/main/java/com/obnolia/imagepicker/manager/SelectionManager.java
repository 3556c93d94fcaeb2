/*
 * Holds the items picked in the current picker session, up to maxCount.
 */
package com.obnolia.imagepicker.manager;

import com.obnolia.imagepicker.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A singleton list that keeps picks in the order they were made. ImageItem.equals compares paths,
 * so two items with the same path count as one pick.
 */
public class SelectionManager {
    private static volatile SelectionManager instance;

    private final ArrayList<ImageItem> selectedItems = new ArrayList<>();
    /**
     * Separate from PickerConfig's maxCount, and nothing here copies one into the other; defaults
     * to 1.
     */
    private int maxCount = 1;

    private SelectionManager() {
    }

    public static SelectionManager getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                if (instance == null) {
                    instance = new SelectionManager();
                }
            }
        }
        return instance;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public List<ImageItem> getSelectedItems() {
        // Returns the live list, not a copy, so changes made through it alter the selection
        // directly.
        return selectedItems;
    }

    public void addSelectedItems(List<ImageItem> items) {
        for (ImageItem item : items) {
            // Skips items already held and stops taking any once full. With maxCount 3, one item
            // held and [a, b, c] passed, a and b are added and c is dropped.
            if (!selectedItems.contains(item) && selectedItems.size() < maxCount) {
                selectedItems.add(item);
            }
        }
    }

    /**
     * Removes a selected item, or adds an unselected one while fewer than maxCount are held.
     * Returns false only when an add is refused.
     */
    public boolean addOrRemove(ImageItem item) {
        if (selectedItems.contains(item)) {
            // The item was found, so remove returns true and the call reports success.
            return selectedItems.remove(item);
        }
        if (selectedItems.size() < maxCount) {
            return selectedItems.add(item);
        }
        return false;
    }

    public boolean isSelected(ImageItem item) {
        return selectedItems.contains(item);
    }

    public void removeAll() {
        // Clears the picks but leaves maxCount as it was.
        selectedItems.clear();
    }

    public int indexOf(List<ImageItem> list, ImageItem item) {
        // A plain indexOf on the given list using path equality, so it returns -1 when no item
        // there has the same path.
        return list.indexOf(item);
    }
}
