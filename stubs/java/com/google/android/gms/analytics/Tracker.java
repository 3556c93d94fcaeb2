/*
 * Stand-in for Google Analytics for Android's tracker (play-services-analytics), which can't be had
 * here. Nothing is tracked or sent, so the switches the app turns on change nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
