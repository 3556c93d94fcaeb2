/*
 * Drives the rate-and-comment reward mission against the mission service. getRateAwardInfos
 * fetches in-app promo configs, drops those whose promoted package is already installed, requests
 * the first page of missions with the remaining config IDs and, if the first mission is not yet
 * done, fetches its detail and reports its description and ID. sendCommentAndRate posts the score
 * and comment, opens the store page for high scores, and answers with a JSONObject from a
 * ResponseClient.Builder that holds the caller's request ID. Listeners and the last mission ID and
 * status are kept in fields, so the most recent call's listener receives all later callbacks.
 */
package com.talrolix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionDetailData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.RateData;
import com.talrolix.sdk.talrolix.mission.rquest.RateRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.ResponseClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RateAndCommentClient implements IRateAndCommentClient {
    private static final String TAG = "RateAndCommentClient";
    /**
     * Page size sent with every mission-list request; only the first entry of the page is ever
     * used.
     */
    private static final int PAGE_COUNT = 10;
    private Context context;
    /**
     * Replaced on each public call and read back through the getter when a response arrives, so a
     * newer call takes over the callbacks of an older one still in flight.
     */
    private SendCommentAndRateListener sendCommentAndRateListener;
    private GetRateAwardInfosListener getRateAwardInfosListener;
    /**
     * Built new for each sendCommentAndRate call; it carries the request ID and the success or
     * error state that go into the listener payload.
     */
    private ResponseClient.Builder rateCommentResponseBuilder;
    /**
     * Set from the first mission of the latest list response; starts at 0.
     */
    private int missionId = 0;//任务ID
    private int missionStatus = 0;//任务状态

    public RateAndCommentClient(Context context) {
        this.context = context;
    }


    /**
     * Blocking call through execute(), so it must run off the main thread; initMissionList runs it
     * on the io scheduler. Returns null on any non-2xx status or IOException, otherwise the parsed
     * body, which may still report a business error.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId, int gameChannelId) {
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        Call<MissionUpdateBonusConfigsData> call = missionService.missionInAppPromoConfigs(gameId, gameChannelId, AccountManager.getInstance().getLanguageType(),
                CrzyUtils.createHeader(user.getAccessToken(), null));
        try {
            Response<MissionUpdateBonusConfigsData> response = call.execute();
            // Any status whose decimal text starts with 2 counts as success: 200 and 204 pass, 304
            // and 404 do not.
            if (!String.valueOf(response.code()).startsWith("2")) {
                // Runs on the io thread, so the toast is posted to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 过滤要去除的任务
     */
    private MissionData getMissionListx(int pageIndex, List<Integer> missionInAppPromoConfigId) {
        // Fills in the game and channel from Constant, so callers only supply the page and the
        // filtered promo config IDs.
        return getMissionListx(pageIndex, Constant.gameId, Constant.gameChannelId, missionInAppPromoConfigId);
    }

    /**
     * Chains two blocking requests with RxJava: the promo-config request and the mission-list
     * request each run on the io scheduler, while filtering and the final handling run on the main
     * thread, where the toasts and the installed-app check happen.
     */
    private void initMissionList(final int pageIndex) {

        ObservableOnSubscribe<MissionUpdateBonusConfigsData> missionUpdateBonusConfigsDataOnSubscribe = new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> emitter) throws Exception {
                // Emits a single value and never completes; the chain relies on this one onNext
                // only. A failed request ends the chain in the error consumer instead.
                MissionUpdateBonusConfigsData body = getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                if (body == null) {
                    emitter.onError(new IOException("promo configs request failed"));
                    return;
                }
                emitter.onNext(body);
            }
        };
        Observable<MissionUpdateBonusConfigsData> missionUpdateBonusConfigsDataObservable = Observable.create(missionUpdateBonusConfigsDataOnSubscribe);

        missionUpdateBonusConfigsDataObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
            @Override
            public List<Integer> apply(MissionUpdateBonusConfigsData body) throws Exception {
                List<Integer> missionInAppPromoConfigId = new ArrayList<>();
                if (body == null) {
                    CrzyLog.d(TAG, "body is null");
                    throw new IOException("body is null");
                }
                // Rejects a non-1 code and also a missing result, and shows the server's message.
                if (body.code != 1 || body.result == null) {
                    // code = 0 业务错误
                    CrzyLog.d(TAG, "result = null");
                    Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                    throw new IOException(body.message);
                }
                // code = 1 请求成功
                if (body.code == 1) {
                    CrzyLog.d(TAG, "code = " + body.code);
                    CrzyLog.d(TAG, "message = " + body.message);
                    List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> arrayList = body.result.list;
                    // Walks the list in place, and only configs whose package is not installed add
                    // their ID. Removing index i and then decrementing it makes the next pass read
                    // i again, which now holds the following element. Example: with [A installed,
                    // B not], A is removed at i=0, i goes to -1 and then to 0, and B's config ID
                    // is collected.
                    for (int i = 0; i < arrayList.size(); i++) {
                        MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem item = arrayList.get(i);
                        String promoPackageId = item.packageId;
                        if (CrzyUtils.checkAppInstalled(getContext(), promoPackageId)) {
                            // 去除此理由的任务
                            arrayList.remove(i);
                            i--;
                            continue;
                        }
                        //不安装

                        missionInAppPromoConfigId.add(item.missionInAppPromoConfigId);
                    }
                }
                return missionInAppPromoConfigId;
            }
        }).observeOn(Schedulers.io())
                .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {

                    // Each filtered ID list starts one blocking mission-list request for the
                    // pageIndex captured by initMissionList.
                    @Override
                    public ObservableSource<MissionData> apply(final List<Integer> missionInAppPromoConfigIds) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<MissionData>() {
                            @Override
                            public void subscribe(ObservableEmitter<MissionData> emitter) throws Exception {
                                MissionData missionData = getMissionListx(pageIndex, missionInAppPromoConfigIds);
                                if (missionData == null) {
                                    emitter.onError(new IOException("mission list request failed"));
                                    return;
                                }
                                emitter.onNext(missionData);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MissionData>() {
                    @Override
                    public void accept(MissionData missionData) throws Exception {
                        if (missionData == null) {
                            CrzyLog.d(TAG, "body is null");
                            return;
                        }
                        CrzyLog.d(TAG, "code = " + missionData.code);
                        CrzyLog.d(TAG, "message = " + missionData.message);
                        // Rejects a non-1 code and also a missing result, as for the promo configs.
                        if (missionData.code != 1 || missionData.result == null) {
                            // code = 0 业务错误
                            CrzyLog.d(TAG, "result = null");
                            Toast.makeText(getContext(), missionData.message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // code = 1 请求成功
                        MissionData.MissioResult result = missionData.result;
                        // An empty page ends the flow without calling any listener.
                        if (result.list.size() == 0) {
                            CrzyLog.d(TAG, "result list = 0");
                            return;
                        }

                        List<MissionData.MissioData> arrayList = result.list;
                        // Logged before the fields are updated, so it shows the mission ID left by
                        // the previous run (0 on the first).
                        CrzyLog.d(TAG, "result list size = " + arrayList.size() + "missionId = " + missionId);
                        // Only the first mission on the page is used; its ID and status are stored
                        // in the fields.
                        missionId = arrayList.get(0).missionId;
                        missionStatus = arrayList.get(0).missionStatus;

                        // Status 1 shows the already-commented tip and stops without notifying the
                        // listener.
                        if (missionStatus == 1) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.tips_already_comment), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Hands over to the private overload, which fetches the mission detail for
                        // this ID.
                        getRateAwardInfos(missionId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (getGetRateAwardInfosListener() != null) {
                            getGetRateAwardInfosListener().onFailed();
                        }
                    }
                });

    }

    public Context getContext() {
        return context;
    }

    public GetRateAwardInfosListener getGetRateAwardInfosListener() {
        return getRateAwardInfosListener;
    }

    @Override
    public void getRateAwardInfos(GetRateAwardInfosListener getRateAwardInfosListener) {
        // Overwrites any earlier listener, then always starts from page 1.
        this.getRateAwardInfosListener = getRateAwardInfosListener;
        initMissionList(1);
    }

    public SendCommentAndRateListener getSendCommentAndRateListener() {
        return sendCommentAndRateListener;
    }

    /**
     * requestId is stored on the builder, so it comes back in the JSONObject given to the
     * listener.
     */
    @Override
    public void sendCommentAndRate(int missionId, float score, String commentText, String requestId, SendCommentAndRateListener sendCommentAndRateListener) {
        this.sendCommentAndRateListener = sendCommentAndRateListener;
        rateCommentResponseBuilder = new ResponseClient.Builder().setRequestId(requestId);
        sendCommentAndRate(missionId, score, commentText, rateCommentResponseBuilder);
    }

    /**
     * gameChannelId receives Constant.gameChannelId from the three-argument overload. A null ID list
     * becomes empty so toArray always has a list to copy into the Integer array the request needs.
     * Like the promo-config call it blocks and returns null on non-2xx or IOException.
     */
    private MissionData getMissionListx(int pageIndex, int gameId, int gameChannelId, List<Integer> missionInAppPromoConfigIds) {
        if (missionInAppPromoConfigIds == null) {
            missionInAppPromoConfigIds = new ArrayList<Integer>();
        }
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String userId = String.valueOf(user.getUserId());
        String accessToken = user.getAccessToken();
        Integer[] proxyInAppIds = new Integer[missionInAppPromoConfigIds.size()];
        missionInAppPromoConfigIds.toArray(proxyInAppIds);
        Call<MissionData> call = missionService.getMissionList(pageIndex, PAGE_COUNT,
                AccountManager.getInstance().getLanguageType(), gameId, gameChannelId, CrzyUtils.getVersion(getContext()),
                proxyInAppIds, CrzyUtils.createHeader(accessToken, null));
        try {
            Response<MissionData> response = call.execute();
            if (!String.valueOf(response.code()).startsWith("2")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取打分、评论必要信息
     *
     * @param missionId
     */
    private void getRateAwardInfos(final int missionId) {
        // Runs asynchronously through enqueue; the missionId parameter shadows the field and goes
        // back unchanged to the listener with the detail's description.
        String accessToken = AccountManager.getInstance().getUser().getAccessToken();
        IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
        Call<MissionDetailData> call = iMissionService.getmissionDetail(missionId, AccountManager.getInstance().getLanguageType(),
                CrzyUtils.createHeader(accessToken, null));
        call.enqueue(new Callback<MissionDetailData>() {
            @Override
            public void onResponse(Call<MissionDetailData> call, Response<MissionDetailData> response) {
                CrzyLog.d(TAG, "code = " + response.code());
                if (!String.valueOf(response.code()).startsWith("2")) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                MissionDetailData missionDetailData = response.body();
                // Same check as for the list: a failing code or a missing result stops here.
                if (missionDetailData.code != 1 || missionDetailData.result == null) {
                    // code = 0 业务错误
                    CrzyLog.d(TAG, "result = null");
                    Toast.makeText(getContext(), missionDetailData.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // code = 1 请求成功

                if (getGetRateAwardInfosListener() != null) {
                    getGetRateAwardInfosListener().onSuccess(response.body().result.description,missionId);
                }
            }

            @Override
            public void onFailure(Call<MissionDetailData> call, Throwable t) {
                CrzyLog.d(TAG, t.getMessage());
                // Transport failures and HTTP errors reach onFailed; business errors end with a
                // toast and no listener call.
                if (getGetRateAwardInfosListener() != null) {
                    getGetRateAwardInfosListener().onFailed();
                }
            }
        });
    }

    /**
     * The header is built from the access token together with rateRequest.toJson(), so any change
     * to RateRequest's fields also changes that header input.
     */
    private void sendCommentAndRate(final int missionId, final float score, String commentText, final ResponseClient.Builder builder) {
        String accessToken = AccountManager.getInstance().getUser().getAccessToken();

        RateRequest rateRequest = new RateRequest(missionId, score,
                CrzyUtils.getVersion(getContext()), commentText, AccountManager.getInstance().getLanguageType());
        IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
        Call<RateData> call = iMissionService.addRate(rateRequest, CrzyUtils.createHeader(accessToken, rateRequest.toJson()));
        call.enqueue(new Callback<RateData>() {
            @Override
            public void onResponse(Call<RateData> call, Response<RateData> response) {
                if (!String.valueOf(response.code()).startsWith("2")) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                RateData rateData = response.body();
                CrzyLog.d(TAG, "" + rateData.message);
                CrzyLog.d(TAG, "" + rateData.code);
                if (rateData.code != 1) {
                    CrzyLog.d(TAG, "result = null");
                    // code = 0 业务错误
                    Toast.makeText(getContext(), rateData.message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Scores of 4 or more also open the app's store detail page (4.0 and 5.0 do, 3.5
                // does not), even when no listener is set.
                if (score >= 4) {
                    CrzyUtils.launchAppDetail(getContext(), getContext().getPackageName());
                }
                if (getSendCommentAndRateListener() != null) {
                    // The builder is never null when the method is reached through the public
                    // overload; the checks let other callers get a null payload instead.
                    if (builder != null) {
                        builder.setResult(true);
                    }
                    // setResult(true) is applied before build(), so the success flag is set on the
                    // builder that produces the JSONObject from getLoginResponse.
                    getSendCommentAndRateListener().onSuccess(builder == null ? null : builder.build().getLoginResponse());
                }
            }

            @Override
            public void onFailure(Call<RateData> call, Throwable t) {
                CrzyLog.d(TAG, t.getMessage());
                if (getSendCommentAndRateListener() != null) {
                    if (builder != null) {
                        // Sets the fixed error text "error" before building the payload for
                        // onFailed.
                        builder.setError("error");
                    }
                    getSendCommentAndRateListener().onFailed(builder == null ? null : builder.build().getLoginResponse());
                }
            }
        });
    }
}
