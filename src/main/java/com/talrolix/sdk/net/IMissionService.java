package com.talrolix.sdk.net;

import com.talrolix.sdk.talrolix.acemsg.data.AceMsgData;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgResponseData;
import com.talrolix.sdk.talrolix.mission.data.AddMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.AddMissionReferralData;
import com.talrolix.sdk.talrolix.mission.data.AddShareData;
import com.talrolix.sdk.talrolix.mission.data.DownloadMissionInAppPromoData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionDetailData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.RateData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.UpdateVersionData;
import com.talrolix.sdk.talrolix.mission.data.VerifyAppInfoData;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionReferralRequest;
import com.talrolix.sdk.talrolix.mission.rquest.AddShareRequest;
import com.talrolix.sdk.talrolix.mission.rquest.DownloadMissionInAppPromoRequest;
import com.talrolix.sdk.talrolix.mission.rquest.RateRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateVersionRequest;
import com.talrolix.sdk.talrolix.mission.rquest.VerifyAppInfoRequest;
import com.talrolix.sdk.data.ChannelProductIdResponse;
import com.talrolix.sdk.data.CheckGuestResponse;
import com.talrolix.sdk.data.RegsiterPushTokenRequest;
import com.talrolix.sdk.data.UUIDResultData;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrder;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrderRequest;
import com.talrolix.sdk.huawei.bean.HWPayOrderRequest;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 请求列表
 *
 */
public interface IMissionService {

    /*
     * 获取任务列表
     * */
    @GET("/gameflaskapi/api/v1/mission/missions?category=3")
    Call<MissionData> getMissionList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("languageType") int languageType, @Query("gameId") int gameId, @Query("gameChannelId") int gameChannelId, @Query("currentVersion") String currentVersion, @Query("missionInAppPromoConfigIdList") Integer[] missionInAppPromoConfigIdList, @HeaderMap Map<String, String> header);

    /*
     * 获取任务详情
     * */
    @GET("/gameflaskapi/api/v1/mission")
    Call<MissionDetailData> getmissionDetail(@Query("missionId") int missionId, @Query("languageType") int languageType, @HeaderMap Map<String, String> header);

    /*
     * 获取设备uuid
     * */
    @GET("/gameflaskapi/api/v1/Tool/GetDeviceUuid?deviceType=1")
    Call<UUIDResultData> getDeviceUuid();

    /**
     * 用户like/follow请求
     *
     * @param request
     * @param header
     * @return
     */
    @POST("/gameflaskapi/api/v1/missionLikeFollow")
    Call<AddMissionLikeFollowData> addMissionLikeFollow(@Body AddMissionLikeFollowRequest request, @HeaderMap Map<String, String> header);

    /**
     * @param request
     * @param header
     * @return
     */
    @POST("/gameflaskapi/api/v1/missionShare")
    Call<AddShareData> addShare(@Body AddShareRequest request, @HeaderMap Map<String, String> header);

    /**
     * @param request
     * @param header
     * @return
     */
    @POST("/gameflaskapi/api/v1/missionRating")
    Call<RateData> addRate(@Body RateRequest request, @HeaderMap Map<String, String> header);

    /**
     * @param request
     * @param header
     * @return
     */
    @POST("/gameflaskapi/api/v1/missionReferral")
    Call<AddMissionReferralData> addMissionReferral(@Body AddMissionReferralRequest request, @HeaderMap Map<String, String> header);

    /**
     * @param request
     * @param header
     * @return
     */
    @POST("/gameflaskapi/api/v1/MissionInAppPromo/downloadInAppPromo")
    Call<DownloadMissionInAppPromoData> downloadMissionInAppPromo(@Body DownloadMissionInAppPromoRequest request, @HeaderMap Map<String, String> header);

    /**
     * 领取
     *
     * @param request
     * @param header
     * @return
     */
    @POST("/gameflaskapi/api/v1/mission/receivedReward")
    Call<UpdateMissionLikeFollowData> receivedReward(@Body UpdateMissionLikeFollowRequest request, @HeaderMap Map<String, String> header);

    /**
     * 版本跟新，领取奖励接口
     *
     * @param request
     * @param header
     * @return
     */
    @POST("/gameflaskapi/api/v1/missionUpdateBonus/updateVersion")
    Call<UpdateVersionData> updateVersion(@Body UpdateVersionRequest request, @HeaderMap Map<String, String> header);

    /**
     * 验证app信息
     *
     * @param request
     * @param header
     * @return
     */
    @POST("/gameflaskapi/api/v1/tool/verifyAppInfo")
    Call<VerifyAppInfoData> verifyAppInfo(@Body VerifyAppInfoRequest request, @HeaderMap Map<String, String> header);

    /**
     * 检查游客账号
     *
     * @param header
     * @return
     */
    @GET("/gameflaskapi/api/v1/account/management")
    Call<CheckGuestResponse> checkGuest(@HeaderMap Map<String, String> header);

    /**
     * 上报前端日志
     *
     * @param params
     * @param headers
     * @return
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("/gameflaskapi/api/v1/AppLog/ReportFrontEndLog")
    Call<ResponseBody> reportFrontEndLog(@Body RequestBody params, @HeaderMap Map<String, String> headers);

    /**
     * 上报日志
     *
     * @param params
     * @param headers
     * @return
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/gameflaskapi/api/v1/AppLog/ReportLog")
    Call<ResponseBody> reportLog(@Body RequestBody params, @HeaderMap Map<String, String> headers);

    /**
     * 上报google push
     *
     * @param request push token
     * @param headers
     * @return
     */
    @POST("/gameflaskapi/api/v1/Account/ReportFirebaseToken")
    Call<JSONObject> registerPushTokenId(@Body RegsiterPushTokenRequest request, @HeaderMap Map<String, String> headers);

    /**
     * 获取渠道商品id
     *
     * @param gameID
     * @param gameChannelId
     * @param headers
     * @return
     */
    @GET("/gameflaskapi/api/v1/payment/channelProductId")
    Call<ChannelProductIdResponse> channelProductId(@Query("gameId") int gameID, @Query("gameChannelId") int gameChannelId, @HeaderMap Map<String, String> headers);

    /**
     * 验证google支付
     *
     * @return
     */
    @POST("/gameflaskapi/api/v1/payment/VerifyGooglePlayIAP")
    Call<CrzyPayOrder> verifyGooglePlayIAP(@Body CrzyPayOrderRequest request, @HeaderMap Map<String, String> headers);

    /**
     * 验证HuaWei支付
     *
     * @return
     */
    @POST("/gameflaskapi/api/v1/payment/verifyHuaWeiIap")
    Call<CrzyPayOrder> verifyHuaWeiIap(@Body HWPayOrderRequest request, @HeaderMap Map<String, String> headers);

    /**
     * 获取通知列表
     *
     * @return
     */
    @GET("/gameflaskapi/api/v1/gameMessage/gameMessageList")
    Call<CubeMsgResponseData> gameMessageList(@Query("gameChannel")int gameChannel, @Query("languageType")int languageType, @HeaderMap Map<String, String> header);

    /**
     * 获取活动消息列表
     *
     * @return
     */
    @GET("/gameflaskapi/api/v1/EventMessage/ListEventMessage")
    Call<AceMsgData> listEventMessage(@Query("gameChannel")int gameChannel, @HeaderMap Map<String, String> header);

    /**
     * 获取跟新奖励优惠码列表
     *
     * @param gameId
     * @param gameChannelId
     * @param languageType
     * @param header
     * @return
     */
    @GET("/gameflaskapi/api/v1/MissionInAppPromo/inAppPromoConfigs")
    Call<MissionUpdateBonusConfigsData> missionInAppPromoConfigs(@Query("gameId")int gameId, @Query("gameChannelId")int gameChannelId, @Query("languageType")int languageType, @HeaderMap Map<String, String> header);
}
