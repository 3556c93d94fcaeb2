/*
 * Stand-in for the Facebook SDK's FacebookCallback (the SDK can't be had here): how a login or
 * share dialog reports its outcome.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
