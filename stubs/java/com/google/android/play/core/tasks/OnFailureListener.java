/* Stand-in for the Play Core library's failure callback, which can't be had here. */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
