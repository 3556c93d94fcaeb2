/*
 * Stand-in for HMS IAP's ConsumeOwnedPurchaseResult (Huawei Mobile Services is not served): the
 * answer to a consumed purchase.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
