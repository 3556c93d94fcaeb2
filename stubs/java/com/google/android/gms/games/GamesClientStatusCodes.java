/* Stand-in for Google Play Games Services' status code names, which can't be had here. */
package com.google.android.gms.games;

public final class GamesClientStatusCodes {

    private GamesClientStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 8:
                return "INTERNAL_ERROR";
            case 26506:
                return "NETWORK_ERROR_OPERATION_FAILED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
