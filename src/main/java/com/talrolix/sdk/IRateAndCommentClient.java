/*
 * Contract for the rate-and-comment reward flow: getRateAwardInfos finds the reward mission and
 * yields its description and missionId, which the caller then passes to sendCommentAndRate with
 * the score and comment.
 */
package com.talrolix.sdk;

import org.json.JSONObject;

public interface IRateAndCommentClient {
    interface SendCommentAndRateListener {
        void onSuccess(JSONObject msg);

        void onFailed(JSONObject msg);
    }

    interface GetRateAwardInfosListener{
        void onSuccess(String description, int missionId);

        void onFailed();
    }

    void getRateAwardInfos(IRateAndCommentClient.GetRateAwardInfosListener listener);

    /**
     * In RateAndCommentClient the requestId is stored on a ResponseClient.Builder, and the
     * JSONObject built from that builder is what either listener method receives.
     */
    void sendCommentAndRate(int missionId, float rate, String comment, String requestId, IRateAndCommentClient.SendCommentAndRateListener sendCommentAndRateListener);
}
