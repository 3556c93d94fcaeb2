/* Stand-in for the Google Play services Tasks API's success callback, which can't be had here. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
