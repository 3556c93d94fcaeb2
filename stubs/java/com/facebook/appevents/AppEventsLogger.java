/*
 * Stand-in for the Facebook SDK's AppEventsLogger, an analytics service that can't be had here.
 * Each event the app logs is recorded (its name under EVENT_NAME and the user id under USER_ID, with its parameters) and can be
 * read with getRecordedEvents; the user id and user properties are kept. With debug on and
 * LoggingBehavior.APP_EVENTS added, each event is also written to the log.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    public static final String EVENT_NAME = "_eventName";
    public static final String USER_ID = "_userId";
    public static final String EVENT_ACTIVATE_APP = "activate_app";

    private static final String TAG = "AppEventsLogger";
    private static final List<Bundle> recordedEvents = new ArrayList<>();
    private static volatile String userId;
    private static final Bundle userProperties = new Bundle();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        record(EVENT_ACTIVATE_APP, null);
    }

    public void logEvent(String eventName) {
        record(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void updateUserProperties(Bundle properties, GraphRequest.Callback callback) {
        synchronized (userProperties) {
            userProperties.putAll(properties);
        }
    }

    private static void record(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString(EVENT_NAME, eventName);
        if (userId != null) {
            event.putString(USER_ID, userId);
        }
        synchronized (recordedEvents) {
            recordedEvents.add(event);
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d(TAG, "event " + event);
        }
    }

    /**
     * Every event logged so far, oldest first.
     */
    public static List<Bundle> getRecordedEvents() {
        synchronized (recordedEvents) {
            return new ArrayList<>(recordedEvents);
        }
    }
}
