/*
 * Reply of GET /Tool/GetDeviceUuid: code 1 on success, with the device UUID in result.
 */
package com.talrolix.sdk.data;

public class UUIDResultData {
    public int code;
    public String message;
    public Result result;

    public static class Result {
        public String uuid;
    }
}
