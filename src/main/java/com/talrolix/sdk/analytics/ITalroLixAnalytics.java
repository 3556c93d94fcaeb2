package com.talrolix.sdk.analytics;

import java.util.Map;

/**
 * TalroLix information collection interface
 */
public interface ITalroLixAnalytics {
    /**
     * Add an event
     *
     * @param keys    Add your key transfer parameters here
     */
    void addCrzyCubeAnalyticsEvent(String... keys);

    /**
     * Add an event and add multiple parameters,for example:Add an event and add payment information
     *
     * @param parameterMap    Multiple parameters to transfer
     * @param keys            Add your key transfer parameters here
     */
    void addCrzyCubeAnalyticsEventWithParameterVK(Map<String, String> parameterMap, String... keys);

    /**
     * Add a record event and transmit key-> value,for example:Add a record event and pass in a level
     *
     * @param key    Transferred key
     * @param value  The transferred value
     */
    void addGameAnalyticsEventWithParameter(String key, Double value);

    /**
     * Set user attribute
     *
     * @param key    key
     * @param value  Value
     */
    void setProperties(String key, String value);
}
