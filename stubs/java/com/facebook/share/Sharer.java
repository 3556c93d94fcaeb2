/*
 * Stand-in for the Facebook SDK's Sharer (the SDK can't be had here); only its Result type is
 * named by the app.
 */
package com.facebook.share;

public interface Sharer {

    /**
     * What a successful share hands to its callback.
     */
    final class Result {
    }
}
