/* Stand-in for the Play Core library's completion callback, which can't be had here. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
