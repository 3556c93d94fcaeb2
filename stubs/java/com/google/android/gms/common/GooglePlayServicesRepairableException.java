/* Stand-in for Google Play services' "services need repair" exception, which can't be had here. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
