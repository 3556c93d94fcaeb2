/*
 * Reply of GET /account/management: code 1 on success, with whether the account is a guest.
 */
package com.talrolix.sdk.data;

public class CheckGuestResponse {
    public int code;
    public String message;
    public Result result;

    public static class Result {
        public boolean isGuest;
    }
}
