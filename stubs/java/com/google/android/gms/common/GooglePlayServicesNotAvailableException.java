/* Stand-in for Google Play services' "services not available" exception, which can't be had here. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
