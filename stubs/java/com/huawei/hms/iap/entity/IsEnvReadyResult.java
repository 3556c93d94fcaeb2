/*
 * Stand-in for HMS IAP's IsEnvReadyResult (Huawei Mobile Services is not served): the answer of a
 * ready store.
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
