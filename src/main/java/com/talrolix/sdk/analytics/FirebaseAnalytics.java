/*
 * Firebase back end wrapping the Google Firebase Analytics instance, obtained once from the
 * context of the first getInstance call. Events are logged under their first key, either with an
 * empty Bundle or with the parameter map copied in as string extras. Properties become Firebase
 * user properties. Numeric game events are ignored.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

/**
 * Firebase Analytics
 */
public class FirebaseAnalytics implements ITalroLixAnalytics {

    private static ITalroLixAnalytics mCrzyCubeFirebaseAnalytics;

    /**
     * Fully qualified because this class shares the simple name FirebaseAnalytics with the library
     * class.
     */
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalytics(Context context) {
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
    }

    public static ITalroLixAnalytics getInstance(Context context) {
        if (mCrzyCubeFirebaseAnalytics == null) {
            synchronized (FirebaseAnalytics.class) {
                if (mCrzyCubeFirebaseAnalytics == null) {
                    mCrzyCubeFirebaseAnalytics = new FirebaseAnalytics(context);
                }
            }
        }
        return mCrzyCubeFirebaseAnalytics;
    }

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
        // An empty Bundle is passed in place of parameters; only keys[0] names the event.
        mFirebaseAnalytics.logEvent(keys[0], new Bundle());
    }

    @Override
    public void addCrzyCubeAnalyticsEventWithParameterVK(Map<String, String> parameterMap, String... keys) {
        mFirebaseAnalytics.logEvent(keys[0], map2Bundle(parameterMap));
    }

    @Override
    public void addGameAnalyticsEventWithParameter(String key, Double value) {

    }

    @Override
    public void setProperties(String key, String value) {
        mFirebaseAnalytics.setUserProperty(key, value);
    }
}
