/* Stand-in for the Google Play services Tasks API's completion callback, which can't be had here. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
