/*
 * Stand-in for the Play Core library's Task (com.google.android.play:core), which can't be had
 * here. It runs on the Play services Task stand-in: completed once by the stand-in that hands it
 * out; listeners run on the main thread after completion.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {

    private final com.google.android.gms.tasks.Task<ResultT> task = new com.google.android.gms.tasks.Task<>();

    /** Completes the task with a result (called by the stand-ins that create tasks). */
    public void setResult(ResultT result) {
        task.setResult(result);
    }

    /** Completes the task with a failure (called by the stand-ins that create tasks). */
    public void setException(Exception exception) {
        task.setException(exception);
    }

    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    public ResultT getResult() {
        return task.getResult();
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<ResultT>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<ResultT> completed) {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<ResultT> addOnFailureListener(final OnFailureListener listener) {
        task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
        return this;
    }
}
