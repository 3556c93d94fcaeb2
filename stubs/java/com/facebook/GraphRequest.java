/*
 * Stand-in for the Facebook SDK's GraphRequest (the SDK can't be had here); only its Callback
 * type is named by the app.
 */
package com.facebook;

public class GraphRequest {

    public interface Callback {
    }
}
