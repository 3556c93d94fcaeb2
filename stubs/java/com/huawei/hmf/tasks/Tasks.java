/*
 * Stand-in for HMS's com.huawei.hmf.tasks.Tasks (Huawei Mobile Services is not served): makes the
 * finished Tasks the other HMS stand-ins hand out.
 */
package com.huawei.hmf.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception e) {
        return new Task<>(null, e);
    }
}
