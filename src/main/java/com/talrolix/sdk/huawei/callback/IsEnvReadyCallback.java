/*
 * onSuccess carries nothing because isEnvReady drops the IsEnvReadyResult; onFail gets the task's
 * exception.
 */
package com.talrolix.sdk.huawei.callback;

/**
 * Answer of IapRequestHelper.isEnvReady.
 */
public interface IsEnvReadyCallback {

    void onSuccess();

    void onFail(Exception e);
}
