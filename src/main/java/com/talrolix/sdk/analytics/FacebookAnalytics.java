/*
 * Facebook back end that forwards events to an AppEventsLogger, created once from the context of
 * the first getInstance call. Events are named by their first key only, and a parameter map is
 * copied entry by entry into a Bundle of strings. Setting a user property also refreshes the
 * Facebook user ID. Numeric game events are ignored.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;
import android.os.Bundle;

import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.uitl.CrzyLog;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;
import java.util.Set;

/**
 * Facebook information collection tools
 */
public class FacebookAnalytics implements ITalroLixAnalytics {

    private static ITalroLixAnalytics instance;

    private AppEventsLogger logger;

    private FacebookAnalytics(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public static ITalroLixAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FacebookAnalytics.class) {
                if (instance == null) {
                    instance = new FacebookAnalytics(context);
                }
            }
        }
        return instance;
    }

    /**
     * Copies every map entry as a string extra; an empty map gives an empty Bundle.
     */
    private Bundle map2Bundle(Map<String, String> parameterMap) {
        Bundle bundle = new Bundle();
        Set<String> keySets = parameterMap.keySet();
        for (String key : keySets) {
            bundle.putString(key, parameterMap.get(key));
        }
        return bundle;
    }

    @Override
    public void addCrzyCubeAnalyticsEvent(String... keys) {
        CrzyLog.d("FacebookAnalytics", "addCrzyCubeAnalyticsEvent "  + " key = " + keys[0]);
        logger.logEvent(keys[0]);
    }

    @Override
    public void addCrzyCubeAnalyticsEventWithParameterVK(Map<String, String> parameterMap, String... keys) {

        CrzyLog.d("FacebookAnalytics", "addCrzyCubeAnalyticsEventWithParameter " +
                "A " + "key = " + keys[0] + " value = " + parameterMap);
        logger.logEvent(keys[0], map2Bundle(parameterMap));

    }

    @Override
    public void addGameAnalyticsEventWithParameter(String key, Double value) {

    }

    @Override
    public void setProperties(String key, String value) {
        // Sets the user ID from AccountManager's current user on every call, before the property
        // update, so a user must be present. Only the one key/value pair is sent, and no
        // completion callback is given.
        AppEventsLogger.setUserID(String.valueOf(AccountManager.getInstance().getUser().getUserId()));
        Bundle parameters = new Bundle();
        parameters.putString(key, value);
        AppEventsLogger.updateUserProperties(parameters, null);
    }
}
