/*
 * GameAnalytics back end that only writes to the debug log. Plain events log their first key and
 * numeric events log the key and value, while parameter-map events and user properties do nothing.
 * The context passed in is not used.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;

import com.talrolix.sdk.uitl.CrzyLog;

import java.util.Map;

/**
 * GameAnalytics Information collection tools
 */
public class CrzyGamekAnalytics implements ITalroLixAnalytics {

    private static ITalroLixAnalytics instance;

    /**
     * Set true by the constructor, so every guard below passes once getInstance has returned.
     */
    private boolean isInitial = false;

    private CrzyGamekAnalytics(Context context) {
        isInitial = true;
    }

    public static ITalroLixAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (CrzyGamekAnalytics.class) {
                if (instance == null) {
                    instance = new CrzyGamekAnalytics(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void addCrzyCubeAnalyticsEvent(String... keys) {

        if(!isInitial)
            return;

        // Only keys[0] is read; the proxy passes one already-joined name.
        CrzyLog.d("CrzyGamekAnalytics", "key = " + keys[0]);
    }

    @Override
    public void addCrzyCubeAnalyticsEventWithParameterVK(Map<String, String> parameterMap, String... keys) {
    }

    @Override
    public void addGameAnalyticsEventWithParameter(String key, Double value) {
        if(!isInitial)
            return;

        CrzyLog.d("CrzyGamekAnalytics", "key = " + key + " value = " + value);
    }

    @Override
    public void setProperties(String key, String value) {
        if(!isInitial)
            return;
    }
}
