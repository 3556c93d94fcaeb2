/*
 * Gson body of IMissionService.addShare.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class AddShareData {
    public int code;
}
