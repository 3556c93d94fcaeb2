/*
 * Fans each analytics call out to the GameAnalytics, Facebook and Firebase back ends, but only
 * when Constant.SDK_MODE is 1. In any other mode the call is logged and dropped. Multi-part keys
 * are joined into one underscore-separated event name before forwarding, so each back end receives
 * a single key. Each call goes to its own subset of back ends.
 */
package com.talrolix.sdk.analytics;

import android.content.Context;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.uitl.CrzyLog;

import java.util.Map;

public class CrzyCubeAnalyticsProxy implements ITalroLixAnalytics {

    /**
     * Lazily created shared proxy; every caller of getInstance gets this one object.
     */
    private static volatile ITalroLixAnalytics instance;

    private Context activity;

    public CrzyCubeAnalyticsProxy(Context activity) {
        this.activity = activity;
    }

    /**
     * Joins the keys with underscores and then deletes the single trailing separator, so ("level",
     * "win") becomes "level_win". Expects at least one key, since the final delete always removes
     * one character from the end.
     */
    private String combineParameter(String... keys) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            stringBuilder.append(keys[i]).append("_");
        }
        stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        return stringBuilder.toString();
    }

    /**
     * Double-checked creation that locks the CrzyGamekAnalytics class object, the same lock that
     * class's own getInstance takes. The context from the first call is kept and later contexts
     * are ignored.
     */
    public static ITalroLixAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (CrzyGamekAnalytics.class) {
                if (instance == null) {
                    instance = new CrzyCubeAnalyticsProxy(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void addCrzyCubeAnalyticsEvent(String... keys) {
        CrzyLog.d("CrzyCubeAnalytics", "addCrzyCubeAnalyticsEvent " + "key = " + combineParameter(keys));

        if(Constant.SDK_MODE != Constant.SDK_MODE_RELEASE) {
            CrzyLog.d("CrzyCubeAnalytics", " debug mode not send analytics event info");
            return;
        }

        CrzyGamekAnalytics.getInstance(activity).addCrzyCubeAnalyticsEvent(combineParameter(keys));
        FacebookAnalytics.getInstance(activity).addCrzyCubeAnalyticsEvent(combineParameter(keys));
        FirebaseAnalytics.getInstance(activity).addCrzyCubeAnalyticsEvent(combineParameter(keys));
    }

    /**
     * Parameterized events reach only Facebook and Firebase; GameAnalytics is skipped here.
     */
    @Override
    public void addCrzyCubeAnalyticsEventWithParameterVK(Map<String, String> parameterMap, String... keys) {
        CrzyLog.d("CrzyCubeAnalytics", "addCrzyCubeAnalyticsEventWithParameterVK " +
                "A " + "key = " + combineParameter(keys) + "value = " + parameterMap);

        if(Constant.SDK_MODE != Constant.SDK_MODE_RELEASE) {
            CrzyLog.d("CrzyCubeAnalytics", " debug mode not send analytics event info");
            return;
        }

        FacebookAnalytics.getInstance(activity).addCrzyCubeAnalyticsEventWithParameterVK(parameterMap, combineParameter(keys));
        FirebaseAnalytics.getInstance(activity).addCrzyCubeAnalyticsEventWithParameterVK(parameterMap, combineParameter(keys));
    }

    /**
     * Numeric events go to GameAnalytics alone.
     */
    @Override
    public void addGameAnalyticsEventWithParameter(String key, Double value) {
        CrzyLog.d("CrzyCubeAnalytics", "addGameAnalyticsEventWithParameter " +
                "B " + "key = " + key + "value = " + value);

        if(Constant.SDK_MODE != Constant.SDK_MODE_RELEASE) {
            CrzyLog.d("CrzyCubeAnalytics", " debug mode not send analytics event info");
            return;
        }

        CrzyGamekAnalytics.getInstance(activity).addGameAnalyticsEventWithParameter(key, value);

    }

    /**
     * User properties reach Firebase only, and unlike the event methods a non-1 mode returns
     * without writing a log line.
     */
    @Override
    public void setProperties(String key, String value) {
        CrzyLog.d("CrzyCubeAnalytics", "setProperties " + "key = " + key + "value = " + value);

        if(Constant.SDK_MODE != Constant.SDK_MODE_RELEASE)
            return;

        FirebaseAnalytics.getInstance(activity).setProperties(key, value);
    }
}
