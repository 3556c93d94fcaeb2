/*
 * Shows a paged, pull-to-refresh list of missions in a RecyclerView and sends analytics events
 * when the user acts on a mission. Each load runs one RxJava chain. First it fetches in-app promo
 * configs on an io thread. On the main thread it drops configs whose package is already installed
 * and stores the rest through AccountManager. Back on io it requests one page of missions for the
 * remaining config ids, and the result goes to MissionAdapter on the main thread. The fields
 * pageIndex, hasMore and isLoading link the swipe refresh (which resets to page 1) with the scroll
 * listener (which asks for the next page at the bottom). MissionAdapter calls back into this
 * fragment for comment, follow, share and update actions.
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.event.EventConstant;
import com.talrolix.sdk.talrolix.mission.adapter.MissionAdapter;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragment;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.share.ShareUtil;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered with MissionAdapter as its IMissionPageFragment listener in onCreateView, so adapter
 * item actions land in the click methods below.
 */
public class MissionPageFragmentx extends Fragment implements IMissionPageFragment {
    private static final String TAG = "MissionPageFragmentx";
    /**
     * Page size sent with each mission request and also the threshold for hasMore: a page with
     * exactly 10 items allows another request, a page of 7 ends paging.
     */
    private static final int PAGE_COUNT = 10;

    /**
     * Written on every onScrolled call and read when scrolling stops, to tell whether the last
     * adapter item is on screen.
     */
    private int lastVisibleItemPosition = 0;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Page number starting at 1; the scroll listener increments it, a failed load steps it back,
     * refreshList resets it, and a value of 1 makes the result replace the adapter content instead
     * of appending.
     */
    private int pageIndex = 1;
    /**
     * Cleared at the start of every successful result and set only when a full page arrives, so a
     * failed or short page stops further paging.
     */
    private boolean hasMore = false;
    /**
     * Set when a load is queued or starts and cleared in both the success and error consumers, so
     * the scroll listener never starts a second load while one is queued or running.
     */
    private boolean isLoading = false;
    private List<MissionData.MissioData> missionDatas = new ArrayList<>();
    private TextView waitingTips;
    /**
     * Main-looper handler used for the delayed spinner hiding and the delayed next-page load.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Mission requests still running; cleared when the view goes away.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private ICubeFragment iCubeFragment;
    /**
     * Gates vertical scrolling through the layout manager: false at start, true once page 1 is
     * shown, false again when the user pulls to refresh.
     */
    private boolean isCanScroll = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mission_page, container, false);
        // The tips view starts hidden; showWaitingTips later swaps it with the list depending on
        // how many items the adapter holds.
        waitingTips = rootView.findViewById(R.id.textView20);
        waitingTips.setVisibility(View.INVISIBLE);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        initRefreshLayout();

        // Get a handle to the RecyclerView.
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        // Using this setting to improve performance
        // if you know that changes in content
        // do not change the child layout size in the RecyclerView
        recyclerView.setHasFixedSize(true);
        // Create a LinearLayoutManager
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity()) {
            // Scrolling is refused until isCanScroll is true, so the user cannot trigger load-more
            // before the first page has been applied.
            @Override
            public boolean canScrollVertically() {
                return isCanScroll();
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        // Add item divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mission_recycler_view_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Create an adapter and supply the data to be displayed.
        mAdapter = new MissionAdapter(missionDatas, getContext());
        ((MissionAdapter)mAdapter).setIMissionFragmentListener(this);
        // Connect the adapter wit your RecyclerView.
        recyclerView.setAdapter(mAdapter);

        // Configure the LoadMore
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is only considered once scrolling comes to rest, not on every scroll
                // step.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    // free scroll
                    if (!hasMore) {
                        return;
                    }
                    if (isLoading) {
                        return;
                    }
                    // Only the very last item counts as the bottom: with 10 items in the adapter,
                    // position 9 must be the last visible one.
                    if (lastVisibleItemPosition != recyclerView.getAdapter().getItemCount() - 1) {
                        // 判斷是否為最下面的項目
                        return;
                    }
                    // The load is marked as running at once, so a second stop at the bottom during
                    // the 500 ms wait queues no second page; the delayed task then increments the
                    // page number.
                    isLoading = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageIndex++;
                            initMissionList(pageIndex);
                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            }
        });

        return rootView;
    }

    /**
     * Drops the delayed spinner hiding, next-page load and running requests when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner is shown at once and hidden after a fixed 2 seconds, whether or not the
        // request has finished by then.
        refreshLayout.setRefreshing(true);
        initMissionList(pageIndex);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * The pageIndex parameter shadows the field. The parameter is what goes to the server, while
     * the subscriber checks the field to choose between replace and append; callers always pass
     * the field, so both match.
     */
    private void initMissionList(int pageIndex) {
        isLoading = true;
        // Emits exactly one value and never completes. Both getters below return null on failure,
        // which the emitters pass on as a NullPointerException, as a map returning null does, so
        // such failures reach the error consumer; once the view is gone they are dropped.
        disposables.add(Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> e) throws Exception {
                MissionUpdateBonusConfigsData configs = getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                if (configs == null) e.tryOnError(new NullPointerException("body is null")); else e.onNext(configs);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
                    @Override
                    public List<Integer> apply(MissionUpdateBonusConfigsData s) throws Exception {
                        List<Integer> missionInAppPromoConfigIds = new ArrayList<>();
                        if (s.code == 1) {
                            if (s == null) {
                                CrzyLog.d(TAG, "body is null");
                                return null;
                            } else {
                                CrzyLog.d(TAG, "code = " + s.code);
                                CrzyLog.d(TAG, "message = " + s.message);
                                if (s.code != 1 && s.result == null) {
                                    CrzyLog.d(TAG, "result = null");
                                    Toast.makeText(getContext(), s.message, Toast.LENGTH_SHORT).show();
                                    return null;
                                }
                                List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> list = s.result.list;
                                Set<String> missionAppSets = new HashSet<>();
                                // Removing while indexing forward needs the decrement: for [A,B,C]
                                // with A installed, A is removed, positon goes to -1 and then back
                                // to 0, so B is checked next.
                                for (int positon = 0; positon < list.size(); positon++) {
                                    MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem mission = list.get(positon);
                                    if (CrzyUtils.checkAppInstalled(getContext(), mission.packageId)) { //有安装
                                        list.remove(positon);
                                        positon--;
                                    } else {
                                        // Each uninstalled app is stored as a JSON entry holding
                                        // package, mission and config ids, and its config id is
                                        // collected for the mission request.
                                        MissionDownloadAppInfo appInfo = new MissionDownloadAppInfo(mission.packageId, mission.missionId, mission.missionInAppPromoConfigId);
                                        missionAppSets.add(appInfo.toJson());
                                        missionInAppPromoConfigIds.add(mission.missionInAppPromoConfigId);
                                    }
                                }
                                // The saved set is read back in the subscriber once the mission
                                // page has arrived.
                                AccountManager.getInstance().saveMissionAppList(missionAppSets);
                            }
                        }

                        return missionInAppPromoConfigIds;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {
                    @Override
                    public ObservableSource<MissionData> apply(final List<Integer> missionInAppPromoConfigIds) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<MissionData>() {
                            @Override
                            public void subscribe(ObservableEmitter<MissionData> e) throws Exception {
                                MissionData page = getMissionListx(pageIndex, missionInAppPromoConfigIds);
                                if (page == null) e.tryOnError(new NullPointerException("body is null")); else e.onNext(page);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MissionData>() {
                    @Override
                    public void accept(MissionData d) throws Exception {
                        if (getView() == null) return;
                        isLoading = false;
                        hasMore = false;
                        if (d == null) {
                            CrzyLog.d(TAG, "body is null");
                            showWaitingTips();
                        } else {
                            CrzyLog.d(TAG, "code = " + d.code);
                            CrzyLog.d(TAG, "message = " + d.message);
                            // Only the combination of a failed code and a missing result is
                            // treated as an error; it shows the server message and updates the
                            // empty-state view.
                            if (d.code != 1 && d.result == null) {
                                CrzyLog.d(TAG, "result = null");
                                Toast.makeText(getContext(), d.message, Toast.LENGTH_SHORT).show();
                                showWaitingTips();
                            } else {
                                MissionData.MissioResult result = d.result;
                                // An empty page is passed to updateList as an empty list, and
                                // showWaitingTips then decides whether the empty tips view
                                // appears.
                                if (result.list.size() == 0) {
                                    CrzyLog.d(TAG, "result list = 0");
                                    ((MissionAdapter) mAdapter).updateList(new ArrayList<MissionData.MissioData>());
                                    showWaitingTips();
                                } else {
                                    List<MissionData.MissioData> missioDatas = result.list;
                                    // Records two analytics properties for this page: the number
                                    // of missions and the number whose missionStatus is 1.
                                    CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperties(
                                            EventConstant.KEY_MISSION_COUNT, String.valueOf(missioDatas.size()));
                                    CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperties(
                                            EventConstant.KEY_COMPLETE_MISSION_COUNT, String.valueOf(calculateMissionCompleteCount(missioDatas)));

                                    hasMore = (missioDatas.size() < PAGE_COUNT) ? false : true;
                                    CrzyLog.d(TAG, "result list size= " + missioDatas.size());
                                    // Reads back the set written by the map step; a missing set is
                                    // treated as empty.
                                    Set<String> missionAppSets = AccountManager.getInstance().getMissionAppList();
                                    if(missionAppSets == null) missionAppSets = new HashSet<>();
                                    for (int i = 0; i < missioDatas.size(); i++) {
                                        MissionData.MissioData missioData = missioDatas.get(i);
                                        // Each stored JSON entry is decoded, and when its
                                        // missionId matches the current mission, the decoded
                                        // object gets that mission's missionOptionId; the entries
                                        // are encoded again into the set that is saved below.
                                        Iterator<String> it = missionAppSets.iterator();
                                        Set<String> updatedAppSets = new HashSet<>();
                                        while (it.hasNext()) {
                                            String json = it.next();
                                            MissionDownloadAppInfo appInfo = MissionDownloadAppInfo.toBean(json);
                                            if (missioData.missionId == appInfo.missionId) {
                                                appInfo.missionOptionId = missioData.missionOptionId;
                                            }
                                            updatedAppSets.add(appInfo.toJson());
                                        }
                                        missionAppSets = updatedAppSets;
                                    }
                                    // The stored set is removed and then saved again with the
                                    // option ids filled in.
                                    AccountManager.getInstance().removeMissionAppList();
                                    AccountManager.getInstance().saveMissionAppList(missionAppSets);

                                    // Page 1 replaces the adapter content and unlocks scrolling;
                                    // every later page is appended through updateList.
                                    if (pageIndex == 1) {
                                        ((MissionAdapter) mAdapter).refreshList(missioDatas);
                                        setCanScroll(true);
                                    } else {
                                        ((MissionAdapter) mAdapter).updateList(missioDatas);
                                    }
                                    showWaitingTips();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Covers network failures and null emissions alike: loading is marked finished
                    // and the view visibility is updated, while hasMore keeps its previous value and
                    // a later page number steps back, so the next scroll asks for that page again.
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if (getView() == null) return;
                        if (MissionPageFragmentx.this.pageIndex > 1) MissionPageFragmentx.this.pageIndex--;
                        isLoading = false;
                        showWaitingTips();
                    }
                }));
    }

    /**
     * 呼叫任務列表 api
     */
    private MissionData getMissionListx(int currentPage, List<Integer> missionInAppPromoConfigIds) {
        return getMissionListx(currentPage, Constant.gameId, Constant.gameChannelId, missionInAppPromoConfigIds);
    }
    /**
     * Makes a blocking Retrofit call on the calling thread, here the io scheduler. A null id list
     * becomes an empty array; a non-2xx status posts a Toast to the main thread and returns null;
     * an IOException is printed and null is returned.
     */
    private MissionData getMissionListx(int currentPage, int gameId, int gameChannelId, List<Integer> missionInAppPromoConfigIds) {
        if(missionInAppPromoConfigIds == null) missionInAppPromoConfigIds = new ArrayList<>();
        IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String access_token = user.getAccessToken();
        // The array is sized to the list, so toArray fills it in place.
        Integer[] ids = new Integer[missionInAppPromoConfigIds.size()];
        missionInAppPromoConfigIds.toArray(ids);
        Call<MissionData> call = iMissionService.getMissionList(currentPage, PAGE_COUNT, AccountManager.getInstance().getLanguageType(), gameId, gameChannelId, CrzyUtils.getVersion(getContext()), ids,
                CrzyUtils.createHeader(access_token, null));

        try {
            Response<MissionData> response = call.execute();
            // Success is judged by the status's first digit: 200 or 204 passes, 404 or 500 fails.
            if (!String.valueOf(response.code()).startsWith("2")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) return;
                        Toast.makeText(
                                getContext(),
                                getContext().getResources().getString(
                                        R.string.request_exception), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                return null;
            } else {
                // The parsed body may itself be null, which the subscriber handles as a missing
                // body.
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same blocking pattern as getMissionListx, but for the promo configs; the subscriber never
     * sees non-2xx and IOException results because both end in null.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId, int gameChannelId) {
        IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String access_token = user.getAccessToken();
        Call<MissionUpdateBonusConfigsData> call = iMissionService.missionInAppPromoConfigs(gameId, gameChannelId, AccountManager.getInstance().getLanguageType()
                , CrzyUtils.createHeader(access_token, null));

        try {
            Response<MissionUpdateBonusConfigsData> response = call.execute();
            if (!String.valueOf(response.code()).startsWith("2")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) return;
                        Toast.makeText(
                                getContext(),
                                getContext().getResources().getString(
                                        R.string.request_exception), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            } else {
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts missions whose missionStatus is 1, and a null list counts as 0: statuses [1,0,1] give
     * 2.
     */
    private int calculateMissionCompleteCount(List<MissionData.MissioData> datas) {
        if (datas == null) return 0;
        int result = 0;
        for (int i = 0; i < datas.size(); i++) {
            MissionData.MissioData missioData = datas.get(i);
            if (missioData.missionStatus == 1) result++;
        }
        return result;
    }

    private void showWaitingTips() {
        // One is subtracted from the adapter count, so an adapter holding 0 or 1 item shows the
        // tips view and hides the list.
        int size = ((MissionAdapter) mAdapter).getItemCount() - 1;
        if (size <= 0) {
            waitingTips.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            waitingTips.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initRefreshLayout() {
        // The spinner cycles through these four colors while a refresh is running.
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                setCanScroll(false);
            }
        });
    }

    @Override
    public void refreshList() {
        refreshLayout.setRefreshing(true);// 显示动画
        // refresh data list
        missionDatas.clear();
        pageIndex = 1;
        initMissionList(pageIndex);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);// 停止动画
            }
        }, 1000);
    }

    @Override
    public void toComment(int missionId) {
        GetRateAwardFragment getRateAwardFragment = new GetRateAwardFragment();
        getRateAwardFragment.setiMissionPageFragment(this);
        Bundle bundle = new Bundle();
        bundle.putInt(GetRateAwardFragment.ARGUMENT_LKEY, missionId);
        getRateAwardFragment.setArguments(bundle);
        getRateAwardFragment.show(getChildFragmentManager(), "v");
    }

    @Override
    public void clickFollow(int missionId) {
        Map<String, String> params = new HashMap<>();
        params.put("gameUserId", String.valueOf(AccountManager.getInstance().getUser().getDefaultGameUserId()));
        params.put("username", "");
        params.put("missionId", String.valueOf(missionId));
        params.put("followDateTime ", CrzyUtils.getCurrentTime());
        CrzyCubeAnalyticsProxy.getInstance(getActivity()).addCrzyCubeAnalyticsEventWithParameterVK(params,
                EventConstant.TRANSACTION_MISSION, EventConstant.TYPE_FOLLOW);
    }

    @Override
    public void clickPostPhoto(int missionId) {
        //先發送圖片
        onClickPostPhoto();
        Map<String, String> params = new HashMap<>();
        params.put("gameUserId", String.valueOf(AccountManager.getInstance().getUser().getDefaultGameUserId()));
        params.put("username", "");
        params.put("missionId", String.valueOf(missionId));
        params.put("shareDateTime", CrzyUtils.getCurrentTime());
        CrzyCubeAnalyticsProxy.getInstance(getActivity()).addCrzyCubeAnalyticsEventWithParameterVK(params,
                EventConstant.TRANSACTION_MISSION, EventConstant.TYPE_SHARE);
    }

    private void onClickPostPhoto() {
        // Shares the remote image at the configured default URL through ShareUtil, using the
        // hosting activity.
        ShareUtil shareUtil = new ShareUtil(getActivity());
        shareUtil.shareRemoteImage(Constant.SHARE_DEFAULT_PIC_URL);
    }

    @Override
    public void clickUpdate(int missionId) {
        Map<String, String> params = new HashMap<>();
        params.put("gameUserId", String.valueOf(AccountManager.getInstance().getUser().getDefaultGameUserId()));
        params.put("username", "");
        params.put("missionId", String.valueOf(missionId));
        params.put("updateDateTime", CrzyUtils.getCurrentTime());
        CrzyCubeAnalyticsProxy.getInstance(getActivity()).addCrzyCubeAnalyticsEventWithParameterVK(params,
                EventConstant.TRANSACTION_MISSION, EventConstant.TYPE_UPDATE);
    }

    @Override
    public ICubeFragment getICubeFragment() {
        return iCubeFragment;
    }

    public void setICubeFragment(ICubeFragment iCubeFragment) {
        this.iCubeFragment = iCubeFragment;
    }

    /**
     * Read by the layout manager's canScrollVertically override each time the list tries to
     * scroll.
     */
    public boolean isCanScroll() {
        return isCanScroll;
    }

    /**
     * Called with true after page 1 is applied and with false when a pull-to-refresh starts.
     */
    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }
}
