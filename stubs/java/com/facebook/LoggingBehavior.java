/*
 * Stand-in for the Facebook SDK's LoggingBehavior (the SDK can't be had here): the kinds of debug
 * log the app can turn on.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
