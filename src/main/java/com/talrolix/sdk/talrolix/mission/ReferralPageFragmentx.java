/*
 * Renders a referral page: the user's own invite code, a field for entering an inviter's code, an
 * invite count shown on a seek bar, and five milestone reward icons. onCreateView binds the views,
 * wires the click handlers and calls initMissionList(1). That call fetches in-app promo configs,
 * drops apps already installed, then loads the mission list and fills the views and fields. The
 * load writes missionId and missionOptionId1–5, which the click handlers read. Each icon's
 * activated flag decides whether its click sends a reward claim. A successful claim or code
 * submission calls initMissionList(1) again to refresh the page.
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.event.EventConstant;
import com.talrolix.sdk.talrolix.mission.data.AddMissionReferralData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionReferralRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralPageFragmentx extends Fragment {
    private final static String TAG = "ReferralPageFragmentx";
    
    private TextView btCopy;
    private TextView inviteNumText;
    private TextView descriptionText;
    private EditText editTextMyCode;
    private TextView btSubmit;
    private EditText editTextCode;
    private SeekBar seekBar;
    private ImageView progress5;
    private ImageView progress10;
    private ImageView progress15;
    private ImageView progress20;
    private ImageView progress25;
    private TextView textV1;
    private TextView textV2;
    private TextView textV3;
    private TextView textV4;
    private TextView textV5;
    private TextView userReferralCodeTv;
    private NestedScrollView referralNetScroll;
    private TextView referralTextViewTips;

    /**
     * Stays 0 until initMissionList reads UserReferral.missionId, so a submit or reward claim sent
     * before the first load carries 0.
     */
    private int missionId = 0;
    /**
     * The five option ids come from positions 0 to 4 of the loaded mission list and are paired in
     * order with the icons progress5 through progress25.
     */
    private int missionOptionId1;
    private int missionOptionId2;
    private int missionOptionId3;
    private int missionOptionId4;
    private int missionOptionId5;

    private ProgressBar progressBar;

    /**
     * Page size sent with every getMissionList request; initMissionList always passes page 1, so
     * only that page is shown.
     */
    private final int PAGE_COUNT = 10;

    /**
     * Wires every clickable view once, right after onCreateView has bound them; the handlers read
     * the mission fields when clicked, not when wired, so they see whatever the latest load
     * stored.
     */
    private void initProgressClickEvent() {
        progress5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an icon that setListIcon marked activated (mission status 1) sends a claim;
                // icons start deactivated in onCreateView, so clicks before the list loads do
                // nothing.
                if (!progress5.isActivated()) {
                    return;
                }
                getReward(missionId, missionOptionId1);
            }
        });
        
        progress10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!progress10.isActivated()) {
                    return;
                }
                getReward(missionId, missionOptionId2);
            }
        });
        
        progress15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!progress15.isActivated()) {
                    return;
                }
                getReward(missionId, missionOptionId3);
            }
        });
        
        progress20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!progress20.isActivated()) {
                    return;
                }
                getReward(missionId, missionOptionId4);
            }
        });
        
        progress25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!progress25.isActivated()) {
                    return;
                }
                getReward(missionId, missionOptionId5);
            }
        });

        btCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the user's own code, which initMissionList placed in editTextMyCode from
                // UserReferral.userReferralCode.
                ClipboardManager cbm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                //将文本内容放到系统剪贴板里。
                cbm.setText(editTextMyCode.getText().toString());
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.had_cpoied), Toast.LENGTH_LONG).show();
            }
        });
        
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = editTextCode.getText().toString();
                // An empty inviter code is never sent; the user gets a prompt toast instead.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.input_authorize_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the typed code under the mission id from the last load; a successful
                // submission reloads the page, and the returned leaderReferralCode then locks this
                // field.
                addMissionReferral(missionId, s);
            }
        });
    }

    // 获取奖励
    private void getReward(int missionId, int missionOptionId) {
        // Builds the claim request once, outside the emitter; the signed header below is built
        // from this same request's JSON, so the body and the header match.
        final UpdateMissionLikeFollowRequest updateMissionLikeFollowRequest = new UpdateMissionLikeFollowRequest(missionId, missionOptionId, 4, AccountManager.getInstance().getLanguageType());

        // The emitter makes a blocking Retrofit execute() call and passes the body on through
        // subscriber.onNext; a non-2xx reply returns without passing anything on, so the success step
        // never runs for it.
        Observable.create(new ObservableOnSubscribe<UpdateMissionLikeFollowData>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateMissionLikeFollowData> subscriber) throws Exception {
                User user = AccountManager.getInstance().getUser();
                Call<UpdateMissionLikeFollowData> call = TalroLixApplication.getApplication().getMissionService().receivedReward(updateMissionLikeFollowRequest, CrzyUtils.createHeader(user.getAccessToken(), updateMissionLikeFollowRequest.toJson()));
                Response<UpdateMissionLikeFollowData> response = call.execute();
                // Any status whose decimal text starts with "2" counts as success, so 200 and 204
                // pass while 302 or 500 show the request_exception toast.
                if (!String.valueOf(response.code()).startsWith("2")) {
                    // This runs on the io thread, so the toast is shown from the main thread.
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
                subscriber.onNext(response.body());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpdateMissionLikeFollowData>() {
            @Override
            public void accept(UpdateMissionLikeFollowData updateMissionLikeFollowData) throws Exception {
                CrzyLog.d(TAG, "code = " + updateMissionLikeFollowData.code);
                // Only result code 1 counts as a granted reward; it then reloads page 1 so
                // setListIcon can move the icon from reachable to claimed and turn its activated
                // flag off.
                if (updateMissionLikeFollowData.code == 1) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.get_reward_success), Toast.LENGTH_SHORT).show();
                    initMissionList(1);
                }
            }
        }, new Consumer<Throwable>() {
            // A failed claim (no network) shows no message and leaves the page as it was, as a
            // failed load does.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Submits an inviter code with Retrofit's enqueue, so the call returns at once and the result
     * arrives in onResponse or onFailure.
     */
    private void addMissionReferral(int missionId, String code) {
        // The spinner is shown before the request and hidden in both callbacks, so it never stays
        // up after the call ends.
        progressBar.setVisibility(View.VISIBLE);
        User user = AccountManager.getInstance().getUser();
        final AddMissionReferralRequest request = new AddMissionReferralRequest(missionId, code, AccountManager.getInstance().getLanguageType());
        // The header is signed over the same JSON as the request body, the pattern also used by
        // getReward.
        Call<AddMissionReferralData> call = TalroLixApplication.getApplication().getMissionService().addMissionReferral(request, CrzyUtils.createHeader(user.getAccessToken(), request.toJson()));
        call.enqueue(new Callback<AddMissionReferralData>() {
            @Override
            public void onResponse(Call<AddMissionReferralData> call, Response<AddMissionReferralData> response) {
                progressBar.setVisibility(View.GONE);
                // A page left before the answer came has no context to show or reload anything.
                if (getContext() == null) {
                    return;
                }
                // A non-2xx status ends here after hiding the spinner; only a 2xx reply has its
                // body's code read.
                if (!String.valueOf(response.code()).startsWith("2")) {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                    return ;
                }
                AddMissionReferralData body = response.body();
                int code = body.code;
                CrzyLog.d(TAG, "code = " + String.valueOf(code));
                // Code 1 means the server accepted the inviter code. The reload then fetches a
                // non-empty leaderReferralCode, which disables the input field and hides the
                // submit button.
                if (code == 1) {
                    initMissionList(1);
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.submit_invite_code_success), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddMissionReferralData> call, Throwable t) {
                // A transport failure only hides the spinner and shows no message.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment manager adds the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_referral_page, container, false);
        btCopy = rootView.findViewById(R.id.textView9);
        inviteNumText = rootView.findViewById(R.id.textView10);
        descriptionText = rootView.findViewById(R.id.text_view_16);
        editTextMyCode = rootView.findViewById(R.id.editText);
        btSubmit = rootView.findViewById(R.id.textView8);
        editTextCode = rootView.findViewById(R.id.editText2);
        seekBar = rootView.findViewById(R.id.seekBar);
        progress5 = rootView.findViewById(R.id.textView1);
        // Each milestone icon starts deactivated, so its click handler ignores taps until
        // setListIcon reports status 1 for that milestone.
        progress5.setActivated(false);
        progress10 = rootView.findViewById(R.id.textView2);
        progress10.setActivated(false);
        progress15 = rootView.findViewById(R.id.textView3);
        progress15.setActivated(false);
        progress20 = rootView.findViewById(R.id.textView4);
        progress20.setActivated(false);
        progress25 = rootView.findViewById(R.id.textView5);
        progress25.setActivated(false);

        textV1 = rootView.findViewById(R.id.text_v_1);
        textV2 = rootView.findViewById(R.id.text_v_2);
        textV3 = rootView.findViewById(R.id.text_v_3);
        textV4 = rootView.findViewById(R.id.text_v_4);
        textV5 = rootView.findViewById(R.id.text_v_5);


        userReferralCodeTv = rootView.findViewById(R.id.textView7);
        referralNetScroll = rootView.findViewById(R.id.referral_net_scroll);
        referralTextViewTips = rootView.findViewById(R.id.referral_text_view_tips);

        // The referral content stays hidden behind the tips text until a loaded UserReferral has
        // switchStatus 0.
        referralNetScroll.setVisibility(View.INVISIBLE);
        referralTextViewTips.setVisibility(View.VISIBLE);

        // Must run after every view it references is bound; the spinner is not one of them,
        // because only addMissionReferral uses it and only after a click.
        initProgressClickEvent();

        progressBar = rootView.findViewById(R.id.progressBar2);
        // Starts the first load; the views are already bound, so the success step can fill them
        // whenever it runs.
        initMissionList(1);

        return rootView;
    }

    /**
     * Chains two requests. First it fetches the promo configs and keeps the
     * missionInAppPromoConfigId of each app not yet installed. It then requests the mission list
     * filtered by those ids and applies the result to the fields and views. Every request in the
     * chain is a blocking execute() call made inside the chain.
     */
    private void initMissionList(final int pageIndex) {
        Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> subscriber) throws Exception {
                // getMissionInAppPromoConfigs returns null when the request fails or throws; that
                // goes on as a reply without configs, so the missions are still requested, without
                // config ids.
                MissionUpdateBonusConfigsData configs = getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                if (configs == null) {
                    configs = new MissionUpdateBonusConfigsData();
                    configs.result = new MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResult();
                }
                subscriber.onNext(configs);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
            @Override
            public List<Integer> apply(MissionUpdateBonusConfigsData body) throws Exception {
                List<Integer> missionInAppPromoConfigIds = new ArrayList<>();

                int code = body.code;
                // A failure is taken only when both the code differs from 1 and result is null; it
                // shows the message. Either way a code other than 1 returns an empty id list.
                if (code != 1 && body.result == null) {
                    CrzyLog.d(TAG, "result = null");
                    Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                    return missionInAppPromoConfigIds;
                }

                // Builds the id list and the saved app list only on code 1; any other code with a
                // result leaves missionInAppPromoConfigIds empty.
                if (code == 1) {
                    if (body == null) {
                        CrzyLog.d(TAG, "body is null");
                        return null;
                    }
                    CrzyLog.d(TAG, "code = " + body.code);
                    CrzyLog.d(TAG, "message = " + body.message);

                    // Items are removed from this list in place, so after the loop it holds only
                    // the apps not installed.
                    List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> resultListItems = body.result.list;

                    // A set, so two items that serialize to the same JSON are saved once.
                    Set<String> keepList = new HashSet<>();

                    // The loop bound is re-read on every pass because removals shrink the list.
                    for (int i = 0; i < resultListItems.size(); i++) {
                        MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem item = resultListItems.get(i);
                        if (CrzyUtils.checkAppInstalled(getContext(), item.packageId)) {
                            // remove from list
                            resultListItems.remove(i);
                            // Removing index i shifts the next item into slot i, so i is stepped
                            // back to look at that slot again. For [A, B, C] with A installed, A
                            // is removed, i goes to -1 and then 0, and B is checked next.
                            i--;
                        } else {
                            // The saved entry holds the package and mission id with a third
                            // argument of 0, and the config id goes to the list that filters the
                            // mission request.
                            MissionDownloadAppInfo downloadAppInfo = new MissionDownloadAppInfo(item.packageId, item.missionId, 0);
                            keepList.add(downloadAppInfo.toJson());
                            missionInAppPromoConfigIds.add(item.missionInAppPromoConfigId);
                        }
                    }
                    // Replaces the saved app list with only the not-installed apps found by this
                    // load, including an empty set when all are installed.
                    AccountManager.getInstance().saveMissionAppList(keepList);
                }
                // On code 1 these are the config ids of uninstalled apps, in server order; on the
                // fall-through case the list is empty.
                return missionInAppPromoConfigIds;
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {
            @Override
            public ObservableSource<MissionData> apply(final List<Integer> missionInAppPromoConfigIds) throws Exception {
                // Wraps the second blocking request so it runs as a step of the same chain,
                // keeping the two requests in order.
                return Observable.create(new ObservableOnSubscribe<MissionData>() {
                    @Override
                    public void subscribe(ObservableEmitter<MissionData> subscriber) throws Exception {
                        // Uses the page index captured by the enclosing call, which is 1 from
                        // every caller here.
                        // A failed request emits nothing, so every view is left as it was.
                        MissionData missionData = getMissionListx(pageIndex, Constant.gameId, Constant.gameChannelId, missionInAppPromoConfigIds);
                        if (missionData != null) {
                            subscriber.onNext(missionData);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MissionData>() {
            @Override
            public void accept(MissionData body) throws Exception {
                if (body == null) {
                    CrzyLog.d(TAG, "body is null");
                    return ;
                }
                CrzyLog.d(TAG, "code = " + body.code);
                CrzyLog.d(TAG, "message = " + body.message);

                // As in the config step, only code other than 1 combined with a null result is
                // treated as an error and shown to the user.
                if (body.code != 1 && body.result == null) {
                    CrzyLog.d(TAG, "result = null");
                    Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                    return ;
                }
                MissionData.MissioResult missioResult = body.result;
                // 任务列表
                List<MissionData.MissioData> missionList = missioResult.list;
                // The five option ids are read by position, so the server's list order decides
                // which icon claims which option.
                if (missionList != null) {
                    if (missionList.size() <= 0) {
                        return;
                    } else {
                        // A shorter list leaves 0 for the positions it lacks.
                        missionOptionId1 = missionList.get(0).missionOptionId;
                        missionOptionId2 = missionList.size() > 1 ? missionList.get(1).missionOptionId : 0;
                        missionOptionId3 = missionList.size() > 2 ? missionList.get(2).missionOptionId : 0;
                        missionOptionId4 = missionList.size() > 3 ? missionList.get(3).missionOptionId : 0;
                        missionOptionId5 = missionList.size() > 4 ? missionList.get(4).missionOptionId : 0;
                        // Sets the five icon states by matching each mission's targetNumber
                        // against the comma-separated target list in UserReferral, when there is
                        // one.
                        if (missioResult.userReferral != null) {
                            setListIcon(missionList, missioResult.userReferral);
                        }
                    }
                } else {
                    CrzyLog.d(TAG, "result list = null / result list = 0");
                }
                // 邀请码
                MissionData.UserReferral userReferral = missioResult.userReferral;
                // Without a UserReferral none of the referral fields or views are updated, and
                // missionId keeps its previous value.
                if (userReferral != null) {
                    int switchStatus = userReferral.switchStatus;
                    // Any switchStatus other than 0 or 1 leaves the visibility set by onCreateView
                    // or by an earlier load.
                    if (switchStatus == 0) {
                        // 0正常，1是提示
                        referralNetScroll.setVisibility(View.VISIBLE);
                        referralTextViewTips.setVisibility(View.INVISIBLE);
                    } else if (switchStatus == 1) {
                        referralNetScroll.setVisibility(View.INVISIBLE);
                        referralTextViewTips.setVisibility(View.VISIBLE);
                    }

                    descriptionText.setText(userReferral.content);

                    final String userReferralCode = userReferral.userReferralCode;
                    final String leaderReferralCode = userReferral.leaderReferralCode;
                    // The user's own code and, further down, the invite count are both stored as
                    // analytics properties on every successful load.
                    CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperties(EventConstant.KEY_REFERRAL_CODE, userReferralCode);
                    CrzyLog.d(TAG, "userReferralCode = " + String.valueOf(userReferralCode));
                    CrzyLog.d(TAG, "leaderReferralCode = " + String.valueOf(leaderReferralCode));
                    // The submit and reward handlers read this id when clicked, so they use the
                    // value from the latest load.
                    missionId = userReferral.missionId;
                    CrzyLog.d(TAG, "missionId = " + missionId);
                    editTextMyCode.setText(userReferralCode);
                    // A non-empty leader code means an inviter is already on record: it is shown
                    // read-only and the submit button is disabled and hidden. An empty code leaves
                    // the field as it was.
                    if (!TextUtils.isEmpty(leaderReferralCode)) {
                        editTextCode.setText(leaderReferralCode);
                        editTextCode.setEnabled(false);
                        userReferralCodeTv.setText(getResources().getString(R.string.text_input_invitation_codex));
                        //隐藏按钮
                        btSubmit.setEnabled(false);
                        btSubmit.setVisibility(View.INVISIBLE);
                    }

                    int referralCount = userReferral.referralCount;
                    inviteNumText.setText(getResources().getString(R.string.text_invitation_num) + " " + referralCount);
                    CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperties(EventConstant.KEY_REFERRAL_CODE_COUNT, String.valueOf(referralCount));
                    CrzyLog.d(TAG, "referralCount = " + String.valueOf(referralCount));
                    // Maps the invite count to a seek bar position using Java integer division,
                    // which truncates toward zero. A count of 15 gives (15-5)*8/20 = 80/20 = 4, a
                    // count of 3 gives -16/20 = 0, and a count of 0 gives -40/20 = -2.
                    int progressIndex = (referralCount - 5) * 8 / 20;
                    // SeekBar.setProgress clamps the value to the bar's range, so a negative
                    // result such as -2 shows as the lowest position.
                    seekBar.setProgress(progressIndex);

                    String missionTargetNumberStr = userReferral.missionTargetNumber;
                    if (!TextUtils.isEmpty(missionTargetNumberStr)) {
                        // The server's list, such as "5,10,15,20,25", is split on commas, and the
                        // parts fill the five labels under the icons in order.
                        String[] missionTargetNumber = missionTargetNumberStr.split("\\,");
                        textV1.setText(missionTargetNumber[0]);
                        textV2.setText(missionTargetNumber[1]);
                        textV3.setText(missionTargetNumber[2]);
                        textV4.setText(missionTargetNumber[3]);
                        textV5.setText(missionTargetNumber[4]);
                    }
                } else {
                    CrzyLog.d(TAG, "UserReferral = null");
                }
            }
        }, new Consumer<Throwable>() {
            // Errors reaching the end of the chain are consumed with no log or message, so a
            // failed load leaves the page as it was.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Returns the parsed body on a 2xx reply, and null on any other status or on an IOException.
     * The caller emits nothing for either null case.
     */
    private MissionData getMissionListx(final int pageIndex, int gameId, int gameChannelId, List<Integer> missionInAppPromoConfigIds) {
        // A null id list is replaced by an empty one, so the request is still sent with no ids.
        if (missionInAppPromoConfigIds == null) {
            missionInAppPromoConfigIds = new ArrayList<>();
        }
        IMissionService service = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String accessToken = user.getAccessToken();

        // Retrofit takes the ids here as an array, so the list is copied into one sized to match.
        Integer[] ids = new Integer[missionInAppPromoConfigIds.size()];
        missionInAppPromoConfigIds.toArray(ids);
        // Unlike the claim and submit calls, this header passes null in place of a request JSON,
        // since the request has no body.
        Call<MissionData> call = service.getMissionList(pageIndex, PAGE_COUNT, AccountManager.getInstance().getLanguageType(), gameId, gameChannelId, CrzyUtils.getVersion(getContext()), ids, CrzyUtils.createHeader(accessToken, null));
        try {
            Response<MissionData> response = call.execute();
            // The same "starts with 2" test as the other calls, so any 2xx status is accepted.
            if (!String.valueOf(response.code()).startsWith("2")) {
                // This runs on the io thread, so the toast is shown from the main thread.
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

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, whose stack trace has already been printed.
        return null;
    }

    /**
     * Fetches the promo configs that initMissionList uses to work out which promoted apps are not
     * yet installed. It returns null on a non-2xx status or an IOException, the same way
     * getMissionListx does.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId, int gameChannelId) {
        IMissionService service = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        // The header again carries no request JSON, as in getMissionListx.
        Call<MissionUpdateBonusConfigsData> call = service.missionInAppPromoConfigs(gameId, gameChannelId, AccountManager.getInstance().getLanguageType(), CrzyUtils.createHeader(user.getAccessToken(), null));
        try {
            Response<MissionUpdateBonusConfigsData> response = call.execute();
            if (!String.valueOf(response.code()).startsWith("2")) {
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
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The missionStatus values follow the code comments below: 2 is claimed, 0 is not reached and
     * 1 is reached. Only status 1 sets an icon activated, which is the flag the click handlers
     * check before sending a claim.
     */
    private void setListIcon(List<MissionData.MissioData> missionList, MissionData.UserReferral userReferral) {
        for (MissionData.MissioData missio : missionList) {
            // The target list is split again for every mission. Each mission is compared against
            // all five targets, so a targetNumber matching several entries updates several icons.
            String[] split = userReferral.missionTargetNumber.split("\\,");
            // targetNumber is compared as an int with the parsed text. With targets
            // "5,10,15,20,25", a mission with targetNumber 10 matches only split[1] and so updates
            // progress10.
            if (missio.targetNumber == Integer.valueOf(split[0]).intValue()) {
                int missionStatus = missio.missionStatus;
                // Status 2 marks the icon selected and leaves it deactivated, so a reward already
                // claimed cannot be claimed again.
                if (missionStatus == 2) {
                    // 领取奖励
                    progress5.setActivated(false);
                    progress5.setSelected(true);
                } else if (missionStatus == 0) {
                    // 未达到
                    progress5.setActivated(false);
                    progress5.setSelected(false);
                } else if (missionStatus == 1) {
                    // 已达到
                    progress5.setActivated(false);
                    // Status 1 changes only the activated flag, so the selected flag keeps
                    // whatever an earlier load set.
                    progress5.setActivated(true);
                }
            }
            // Same status handling as the first milestone, applied to the second icon and its
            // target.
            if (missio.targetNumber == Integer.valueOf(split[1]).intValue()) {
                int missionStatus = missio.missionStatus;
                if (missionStatus == 2) {
                    // 领取奖励
                    progress10.setActivated(false);
                    progress10.setSelected(true);
                } else if (missionStatus == 0) {
                    // 未达到
                    progress10.setActivated(false);
                    progress10.setSelected(false);
                } else if (missionStatus == 1) {
                    // 已达到
                    progress10.setActivated(false);
                    progress10.setActivated(true);
                }
            }

            // Same status handling, applied to the third icon and split[2].
            if (missio.targetNumber == Integer.valueOf(split[2]).intValue()) {
                int missionStatus = missio.missionStatus;
                if (missionStatus == 2) {
                    // 领取奖励
                    progress15.setActivated(false);
                    progress15.setSelected(true);
                } else if (missionStatus == 0) {
                    // 未达到
                    progress15.setActivated(false);
                    progress15.setSelected(false);
                } else if (missionStatus == 1) {
                    // 已达到
                    progress15.setActivated(false);
                    progress15.setActivated(true);
                }
            }

            // Same status handling, applied to the fourth icon and split[3].
            if (missio.targetNumber == Integer.valueOf(split[3]).intValue()) {
                int missionStatus = missio.missionStatus;
                if (missionStatus == 2) {
                    // 领取奖励
                    progress20.setActivated(false);
                    progress20.setSelected(true);
                } else if (missionStatus == 0) {
                    // 未达到
                    progress20.setActivated(false);
                    progress20.setSelected(false);
                } else if (missionStatus == 1) {
                    // 已达到
                    progress20.setActivated(false);
                    progress20.setActivated(true);
                }
            }

            // Same status handling, applied to the fifth icon and split[4]; a status other than 0,
            // 1 or 2 leaves the icon unchanged.
            if (missio.targetNumber == Integer.valueOf(split[4]).intValue()) {
                int missionStatus = missio.missionStatus;
                if (missionStatus == 2) {
                    // 领取奖励
                    progress25.setActivated(false);
                    progress25.setSelected(true);
                } else if (missionStatus == 0) {
                    // 未达到
                    progress25.setActivated(false);
                    progress25.setSelected(false);
                } else if (missionStatus == 1) {
                    // 已达到
                    progress25.setActivated(false);
                    progress25.setActivated(true);
                }
            }
        }

    }
}
