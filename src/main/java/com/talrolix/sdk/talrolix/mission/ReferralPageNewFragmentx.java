/*
 * Shows the referral missions page as a list and keeps it in step with the server. initMissionList
 * first fetches in-app promo configs and drops those whose package is already installed. It saves
 * the rest as download records through AccountManager, then requests one page of missions filtered
 * by the remaining config ids and pushes the referral header and list into the adapter. The
 * adapter calls back into clickSubmitInvitationCode, and both that path and getReward reload page
 * 1 after the server answers. onCreateView must run before any load, because the callbacks use
 * mAdapter and progressBar, which it creates.
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.event.EventConstant;
import com.talrolix.sdk.talrolix.mission.adapter.ReferralAdapter;
import com.talrolix.sdk.talrolix.mission.data.AddMissionReferralData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.intf.IReferralPageFragment;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionReferralRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses change only getOrientation; loading, submitting and claiming behave the same in every
 * variant.
 */
public class ReferralPageNewFragmentx extends Fragment implements IReferralPageFragment {
    private static final String TAG = "ReferralPageFragmentx";
    /**
     * Sent as the per-page size with every getMissionList call.
     */
    private final int PAGE_COUNT = 10;
    /**
     * Handed to the adapter when it is created; fresh data later reaches the adapter through
     * refreshList, not through this field.
     */
    private List<MissionData.MissioData> missionDatas = new ArrayList<>();
    /**
     * Starts as an empty object so the adapter has a header from the first bind; it is replaced
     * only when a response carries a non-null userReferral.
     */
    private MissionData.UserReferral userReferral = new MissionData.UserReferral();
    private RecyclerView referralRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until onCreateView, so the request callbacks check it before hiding or showing it.
     */
    private ProgressBar progressBar;

    @Override
    public void clickSubmitInvitationCode(int missionId, String referralCode) {
        // A null or empty code only shows a prompt and sends nothing.
        if (TextUtils.isEmpty(referralCode)) {
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.input_authorize_code), Toast.LENGTH_SHORT).show();
            return;
        }
        addMissionReferral(missionId, referralCode);
    }

    /**
     * Shows the progress bar, then posts the code with enqueue so the callbacks run later; both
     * callbacks hide the bar again.
     */
    private void addMissionReferral(int missionId, String referralCode) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Needs a logged-in user, since the access token is read straight from it.
        User user = AccountManager.getInstance().getUser();
        final AddMissionReferralRequest addMissionReferralRequest = new AddMissionReferralRequest(missionId, referralCode,
                AccountManager.getInstance().getLanguageType());
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        Call<AddMissionReferralData> addMissionReferralDataCall = missionService.addMissionReferral(addMissionReferralRequest,
                            CrzyUtils.createHeader(user.getAccessToken(), addMissionReferralRequest.toJson()));
        addMissionReferralDataCall.enqueue(new Callback<AddMissionReferralData>() {
            @Override
            public void onFailure(Call<AddMissionReferralData> call, Throwable t) {
                // A network failure only hides the bar and shows no message.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Call<AddMissionReferralData> call, Response<AddMissionReferralData> response) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // A page left before the answer came has no context to show or reload anything.
                if (getContext() == null) {
                    return;
                }
                // Treats any HTTP status whose decimal text starts with "2" as success, e.g. 200
                // or 204; 404 or 500 falls to the else branch.
                if (String.valueOf(response.code()).startsWith("2")) {
                    AddMissionReferralData body = response.body();
                    int code = body.code;
                    String message = body.message;
                    CrzyLog.d(TAG, "code = " + code + " message = " + message);
                    // Application code 1 means accepted; any other code shows the server's
                    // message.
                    if (code != 1) {
                        //请求失败
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    // Reloads page 1 whether or not the code was accepted, so the header reflects
                    // the server's current state.
                    initMissionList(1);
                    if (code == 1) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.submit_invite_code_success), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Blocking call through execute, so it must run off the main thread; initMissionList calls it
     * on the io scheduler. Returns the body for a 2xx status and null for any other status or an
     * IOException.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId, int gameChannelId) {
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        Call<MissionUpdateBonusConfigsData> missionInAppPromoConfigs = missionService.missionInAppPromoConfigs(gameId, gameChannelId,
                AccountManager.getInstance().getLanguageType(), CrzyUtils.createHeader(user.getAccessToken(), null));
        try {
            Response<MissionUpdateBonusConfigsData> response = missionInAppPromoConfigs.execute();
            if (String.valueOf(response.code()).startsWith("2")) {
                return response.body();
            } else {
                // This runs on the io thread, so the toast is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking call that returns one page of missions or null. A null id list becomes empty, so
     * the request then carries an empty id array.
     */
    private MissionData getMissionListx(int page, int gameId, int gameChannelId, List<Integer> missionInAppIds) {
        if (missionInAppIds == null) {
            missionInAppIds = new ArrayList<>();
        }
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String accessToken = user.getAccessToken();
        // The array is sized exactly to the list, e.g. three config ids give Integer[3].
        Integer[] ids = new Integer[missionInAppIds.size()];
        missionInAppIds.toArray(ids);
        Call<MissionData> missionList = missionService.getMissionList(page, PAGE_COUNT, AccountManager.getInstance().getLanguageType(),
                gameId, gameChannelId, CrzyUtils.getVersion(getContext()), ids, CrzyUtils.createHeader(accessToken, null));
        Response<MissionData> response = null;
        try {
            response = missionList.execute();
            if (String.valueOf(response.code()).startsWith("2")) {
                return response.body();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Claims the reward of a mission and reloads the list on success
    private void getReward(int missionId, int missionOptionId) {
        // Built once outside the subscription so the inner class can read it as a final local.
        final UpdateMissionLikeFollowRequest updateMissionLikeFollowRequest = new UpdateMissionLikeFollowRequest(missionId, missionOptionId, 4,
                AccountManager.getInstance().getLanguageType());
        // The request executes inside the subscription on the io scheduler, and the result is
        // delivered to the consumer on the main thread.
        Observable.create(new ObservableOnSubscribe<UpdateMissionLikeFollowData>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateMissionLikeFollowData> e) throws Exception {
                User user = AccountManager.getInstance().getUser();
                Response<UpdateMissionLikeFollowData> response = TalroLixApplication.getApplication().getMissionService()
                        .receivedReward(updateMissionLikeFollowRequest,
                                CrzyUtils.createHeader(user.getAccessToken(), updateMissionLikeFollowRequest.toJson()))
                        .execute();
                // A non-2xx status returns without onNext, so the consumer never runs and the list
                // is not reloaded.
                if (!String.valueOf(response.code()).startsWith("2")) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() != null) {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    return;
                }
                e.onNext(response.body());
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<UpdateMissionLikeFollowData>() {
            @Override
            public void accept(UpdateMissionLikeFollowData result) throws Exception {
                CrzyLog.d(TAG, "code = " + result.code);
                // Only code 1 shows success and reloads page 1; other codes are only logged.
                if (result.code == 1) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.get_reward_success), Toast.LENGTH_SHORT).show();
                    initMissionList(1);
                }
            }
        }, new Consumer<Throwable>() {
            // A failed request (no network) shows no message, as a failed submission does.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the views are found and the adapter is built and attached before
        // initMissionList(1), because the load's result handler uses mAdapter.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_referral_page_new, container, false);
        progressBar = rootView.findViewById(R.id.progressBar2);
        referralRecyclerView = rootView.findViewById(R.id.referral_recycler_view);
        // Tells the RecyclerView that content changes do not alter its own size.
        referralRecyclerView.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        referralRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives the same list and header objects held in this fragment's fields.
        mAdapter = new ReferralAdapter(missionDatas, userReferral, getContext());
        ((ReferralAdapter) mAdapter).setOrientation(getOrientation());
        ((ReferralAdapter) mAdapter).setIMissionFragmentListener(this);
        referralRecyclerView.setAdapter(mAdapter);
        initMissionList(1);
        return rootView;
    }

    // Orientation passed to the adapter: 1 = portrait, overridden with 2 for landscape
    protected int getOrientation() {
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Four steps alternate threads: configs are fetched on io, filtered on the main thread (where
     * getContext and Toast are used), the mission page is fetched on io, and the result is bound
     * on the main thread. page is captured by the inner classes.
     */
    private void initMissionList(int page) {
        Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> e) throws Exception {
                MissionUpdateBonusConfigsData configs = getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                if (configs == null) {
                    // A failed request goes on as a reply without configs, so the missions are
                    // still requested, without config ids.
                    configs = new MissionUpdateBonusConfigsData();
                    configs.result = new MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResult();
                }
                e.onNext(configs);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
            @Override
            public List<Integer> apply(MissionUpdateBonusConfigsData result) throws Exception {
                List<Integer> ids = new ArrayList<>();
                // Code 1 builds the id list. Any other code yields an empty list, so missions are
                // then requested without config ids; with a null result it also shows the message.
                int code = result.code;
                if (code == 1) {
                    MissionUpdateBonusConfigsData body = result;
                    if (body == null) {
                        CrzyLog.d(TAG, "body is null");
                        return null;
                    }
                    CrzyLog.d(TAG, "code = " + body.code);
                    CrzyLog.d(TAG, "message = " + body.message);
                    List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> resultListItems = body.result.list;
                    Set<String> appInfos = new HashSet<String>();
                    // Installed entries are removed in place, and stepping i back keeps the index
                    // on the next item. For [A installed, B], A is removed at 0, i becomes -1 and
                    // then 0, so B is checked next.
                    for (int i = 0; i < resultListItems.size(); i++) {
                        MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem item = resultListItems.get(i);
                        if (CrzyUtils.checkAppInstalled(getContext(), item.packageId)) {
                            resultListItems.remove(i);
                            i--;
                        } else {
                            MissionDownloadAppInfo missionDownloadAppInfo = new MissionDownloadAppInfo(item
                                    .packageId, item.missionId, 0);
                            // Each not-installed app is recorded as JSON of packageId, missionId
                            // and 0; the Set drops identical records.
                            appInfos.add(missionDownloadAppInfo.toJson());
                            // Collects config ids, not mission ids, and these are what filter the
                            // mission list request.
                            ids.add(item.missionInAppPromoConfigId);
                        }
                    }
                    // Called even when every app is installed, in which case an empty set is
                    // passed.
                    AccountManager.getInstance().saveMissionAppList(appInfos);
                } else if (result.result == null) {
                    CrzyLog.d(TAG, "result = null");
                    Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
                    return ids;
                }
                return ids;
            }
        }).observeOn(Schedulers.io())
          .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {
            @Override
            public ObservableSource<MissionData> apply(final List<Integer> list) throws Exception {
                return Observable.create(new ObservableOnSubscribe<MissionData>() {
                    @Override
                    public void subscribe(ObservableEmitter<MissionData> e) throws Exception {
                        // A failed request emits nothing, so the list shown stays as it was.
                        MissionData missionData = getMissionListx(page, Constant.gameId, Constant.gameChannelId, list);
                        if (missionData != null) {
                            e.onNext(missionData);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<MissionData>() {
            @Override
            public void accept(MissionData result) throws Exception {
                MissionData body = result;
                // The guards run in order: null body, null result, code other than 1, null list,
                // empty list. Each one returns before the adapter is touched, so the previously
                // shown list stays on screen.
                if (body == null) {
                    CrzyLog.d(TAG, "body is null");
                    return;
                }
                CrzyLog.d(TAG, "code = " + body.code);
                CrzyLog.d(TAG, "message = " + body.message);

                MissionData.MissioResult missioResult = result.result;
                if (missioResult == null) {
                    CrzyLog.d(TAG, "result = null");
                    Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.code != 1) {
                    CrzyLog.d(TAG, "missionData.code ! = 1");
                    Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
                    return;
                }

                List<MissionData.MissioData> missionData = missioResult.list;
                if (missionData == null) {
                    CrzyLog.d(TAG, "result list = null ");
                    return;
                }
                if (missionData.size() <= 0) {
                    CrzyLog.d(TAG, "result list = 0");
                    return;

                }
                // Both the header and the list are bound only inside this branch, so a page whose
                // response has no userReferral is not shown.
                MissionData.UserReferral userReferralx = missioResult.userReferral;
                if (userReferralx != null) {
                    // Stores the new header in the field, then passes it explicitly to the
                    // adapter, which still holds the object it was given at creation.
                    ReferralPageNewFragmentx.this.userReferral = userReferralx;
                    ((ReferralAdapter) mAdapter).refreshHeader(userReferral);
                    String userReferralCode = userReferralx.userReferralCode;
                    String leaderReferralCode = userReferralx.leaderReferralCode;
                    int missionId = userReferralx.missionId;
                    // The referral code and the referral count become analytics properties; the
                    // count is turned into a string first.
                    CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperties(EventConstant.KEY_REFERRAL_CODE, userReferralCode);
                    CrzyLog.d(TAG, "userReferralCode = " + String.valueOf(userReferralCode));
                    CrzyLog.d(TAG, "leaderReferralCode = " + String.valueOf(leaderReferralCode));
                    CrzyLog.d(TAG, "missionId = " + String.valueOf(missionId));
                    int referralCount = userReferralx.referralCount;
                    CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperties(EventConstant.KEY_REFERRAL_CODE_COUNT, String.valueOf(referralCount));
                    CrzyLog.d(TAG, "referralCount = " + String.valueOf(referralCount));
                    //绑定recyclerview
                    ((ReferralAdapter) mAdapter).refreshList(missionData);
                    if (!TextUtils.isEmpty(userReferralx.missionTargetNumber)) {
                        String strings[] = userReferralx.missionTargetNumber.split("\\,");

                    }
                } else {
                    CrzyLog.d(TAG, "UserReferral = null");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

    }

    private void setListIcon(List<MissionData.MissioData> missionData, MissionData.UserReferral userReferralx) {
        for (MissionData.MissioData item : missionData) {
            String[] strings = userReferralx.missionTargetNumber.split("\\,");
            int target1 = Integer.valueOf(strings[0]);
            int target2 = Integer.valueOf(strings[1]);
            int target3 = Integer.valueOf(strings[2]);
            int target4 = Integer.valueOf(strings[3]);
            int target5 = Integer.valueOf(strings[4]);
        }

    }


    @Override
    public void clickGetReward(int missionId, int missionOptionId) {
        getReward(missionId, missionOptionId);
    }
}
