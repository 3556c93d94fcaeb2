/*
 * Stand-in for HMS's com.huawei.hmf.tasks.OnSuccessListener (Huawei Mobile Services is not served).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
