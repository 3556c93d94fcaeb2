/*
 * Shows a paged list of missions in a RecyclerView beside a detail pane, which fills in when a
 * list item is clicked, and runs each mission's action button. Every load goes through
 * initMissionList. It first fetches in-app promo configs and drops those whose package is already
 * installed. It stores the rest through AccountManager, then requests one page of missions
 * filtered by the remaining config ids and hands the page to MissionLancapeAdapter. The fields
 * pageIndex, hasMore and isLoading are shared by that chain, by the scroll listener that asks for
 * the next page, and by refreshList, which goes back to page one. onCreateView must run before any
 * load or click, because the results and click handlers write to the views it looks up.
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.event.EventConstant;
import com.talrolix.sdk.talrolix.mission.adapter.MissionLancapeAdapter;
import com.talrolix.sdk.talrolix.mission.data.AddMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.AddShareData;
import com.talrolix.sdk.talrolix.mission.data.DownloadMissionInAppPromoData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.UpdateVersionData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragmentLanscape;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.AddShareRequest;
import com.talrolix.sdk.talrolix.mission.rquest.DownloadMissionInAppPromoRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateVersionRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.share.ShareUtil;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.ImageUtil;
import com.talrolix.sdk.uitl.WrapContentLinearLayoutManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Landscape mission list with a detail section for the selected mission.
 */
public class MissionPageLanscapeFragmentx extends Fragment implements IMissionPageFragmentLanscape {

    private static final String TAG = "MissionPageFragmentx";
    /**
     * Page size sent with every page request. A page with at least this many items is taken to
     * mean more may follow: with 10, a 10-item page allows another load and a 7-item page ends
     * paging.
     */
    private static final int PAGE_COUNT = 10;
    /**
     * Refreshed on every scroll from the layout manager. When scrolling stops, it is compared with
     * the adapter's last index to decide whether to fetch the next page.
     */
    private int lastVisibleItemPostion = 0;//最后一个Item
    /**
     * Page numbers start at 1. refreshList resets this to 1, the scroll listener increments it
     * just before each further load, and a failed load steps it back. Only page 1 replaces the
     * adapter contents; later pages are appended.
     */
    private int pageIndex = 1;
    /**
     * Cleared at the start of every result, so a null, failed or empty load stops further paging
     * until a full page sets it again.
     */
    private boolean hasMore = false;//是否有更多数据
    /**
     * Set when the scroll listener queues a page and when initMissionList starts, and cleared in
     * both its result and error handlers. The scroll listener checks it so it does not start a page
     * request while one is queued or running.
     */
    private boolean isLoading = false;//是否正在加载数据
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager; // 专门为RecyclerView制定的，负责布局的调整, 是必须要有的
    /**
     * Always a MissionLancapeAdapter once onCreateView has run; the code casts it back to call
     * refreshList and updateList.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Given to the adapter when it is created. refreshList clears this list before reloading page
     * one.
     */
    private List<MissionData.MissioData> missionDatas = new ArrayList<>();
    /**
     * Main-looper handler used for the delayed next-page load and for hiding the refresh spinner
     * after one second.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Mission list requests still running; cleared when the view goes away.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private SwipeRefreshLayout refreshLayout;

    /**
     * Detail-pane views filled by showRightSectionContent and the item click handler.
     * waitingTips is the notice shown when a load returns nothing to display.
     */
    private TextView title, subTitle, contentText, waitingTips,missionProgress;
    private Button btnSubmit;
    private ImageView imgIcon;
    //父Fragment
    private ICubeFragment iCubeFragment;

    /**
     * Read by the layout manager's canScrollVertically. The list stays locked until page one has
     * loaded, and it is locked again when a pull-to-refresh starts.
     */
    private boolean isCanScroll = false;

    /**
     * Counts items whose missionStatus is 1, the status the click handler labels as done but not
     * yet claimed. Returns 0 for null. For statuses [0, 1, 1, 2] the result is 2. Only the page
     * just received is counted, because that is the list initMissionList passes in.
     */
    private int calculateMissionCompleteCount(List<MissionData.MissioData> list){
        if (list == null){
            return 0;
        }
        int count = 0;
        for (int i=0; i< list.size(); i++){
            if (list.get(i).missionStatus == 1){
                count ++;
            }
        }
        return  count;
    }

    /**
     * Blocking request, so it must run off the main thread; initMissionList calls it inside the
     * first step of its chain. Returns the parsed body for any 2xx status and null on other
     * statuses or on an IOException.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId, int gameChannelId) {
        IMissionService service = TalroLixApplication.getApplication().getMissionService();
        final User mUser = AccountManager.getInstance().getUser();
        Call<MissionUpdateBonusConfigsData> call = service.missionInAppPromoConfigs(gameId, gameChannelId,
                AccountManager.getInstance().getLanguageType(), CrzyUtils.createHeader(mUser.getAccessToken(), null));
        try {
            Response<MissionUpdateBonusConfigsData> response = call.execute(); // 以 同步 的方法进行网络请求 ，直接执行请求
            // The status is tested as text by its first digit, so 200 and 204 pass while 404 and
            // 500 fail.
            if (!String.valueOf(response.code()).startsWith("2")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) return;
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            return  response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills in the game and channel ids from Constant, so the page request targets the same game
     * and channel as the promo-config request.
     */
    private MissionData getMissionListx(int pageIndex, List<Integer> missionInAppPromoConfigIds) {
        return getMissionListx(pageIndex, Constant.gameId, Constant.gameChannelId, missionInAppPromoConfigIds);
    }

    /**
     * Loads one page in two stages: promo configs first, then the mission page filtered by the
     * config ids that survive. The adapter is then updated on the main thread. Callers set
     * pageIndex themselves. The inner steps use this final parameter rather than the field, so a
     * later change to the field does not alter a load already in progress.
     */
    private void initMissionList(final int pageIndex) {
        // Set before the chain is built, so an idle scroll during the load sees it and does not
        // queue another page.
        isLoading = true;
        disposables.add(Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> e) throws Exception {
                // Fetches the configs for the game and channel in Constant; the mapping step below
                // works on this result. A null result fails the chain unless the view is gone.
                MissionUpdateBonusConfigsData configs = getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                if (configs == null) e.tryOnError(new NullPointerException("body is null")); else e.onNext(configs);
            }
        }).subscribeOn(Schedulers.io())   // IO thread
                .observeOn(AndroidSchedulers.mainThread())    // main thread
                .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
                    @Override
                    public List<Integer> apply(MissionUpdateBonusConfigsData data) throws Exception {
                        // Collects the config ids of promos whose package is not installed. When
                        // the server code is not 1, the list stays empty and the page request is
                        // sent with a zero-length id array.
                        List<Integer> missionInAppPromoConfigIds = new ArrayList<>();
                        if (data.code == 1) {
                            if (data == null) {
                                CrzyLog.d(TAG,"body is null");
                                return null;
                            }
                            int code = data.code;
                            String message = data.message;
                            CrzyLog.d(TAG, "code = " + code);
                            CrzyLog.d(TAG, "message = " + message);

                            if (code != 1 && data.result == null) {
                                CrzyLog.d(TAG, "result = null");
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                return null;
                            }
                            // Installed packages are removed from the server list itself. Each
                            // remaining promo is serialized into appInfoSet, and its config id is
                            // kept for the page request.
                            List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> list = data.result.list;
                            Set<String> appInfoSet = new HashSet<>();
                            for (int i = 0; i < list.size(); i++) {
                                MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem item = list.get(i);
                                boolean isInstalled = CrzyUtils.checkAppInstalled(getContext(), item.packageId);
                                if (isInstalled) {
                                    list.remove(i);
                                    // step back so the item shifted into this index is checked as well
                                    i--;
                                } else {
                                    // Each entry is stored as JSON built from the package id,
                                    // mission id and config id. Because the set holds strings,
                                    // identical JSON strings are kept only once.
                                    appInfoSet.add(new MissionDownloadAppInfo(item.packageId, item.missionId, item.missionInAppPromoConfigId).toJson());
                                    missionInAppPromoConfigIds.add(item.missionInAppPromoConfigId);
                                }
                            }
                            // Saved before the page request is made, so the result handler below
                            // can read these entries back from AccountManager.
                            AccountManager.getInstance().saveMissionAppList(appInfoSet);
                        }
                        return missionInAppPromoConfigIds;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {

                    // The id list produced by the mapping step becomes the filter for the blocking
                    // page request. That request runs on the thread chosen just before this step,
                    // not on the main thread.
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
                    public void accept(MissionData data) throws Exception {
                        if (getView() == null) return;
                        // Both flags are cleared first, so every outcome below, including the
                        // early returns, leaves paging switched off until a full page sets hasMore
                        // again.
                        isLoading = false;
                        hasMore = false;

                        // A null result means the page request got a non-2xx status, hit an
                        // IOException or had no body. The empty-state notice is shown and the
                        // adapter keeps what it had.
                        if (data == null) {
                            CrzyLog.d(TAG,"body is null");
                            waitingTips.setVisibility(View.VISIBLE);
                        } else {
                            int code = data.code;
                            String message = data.message;
                            CrzyLog.d(TAG, "code = " + code);
                            CrzyLog.d(TAG, "message = " + message);

                            // A code other than 1 counts as failure only when result is missing. A
                            // code other than 1 that comes with a result still goes on to render
                            // that result.
                            if (code != 1) {
                                if (data.result == null) {
                                    CrzyLog.d(TAG, "result = null");
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    waitingTips.setVisibility(View.VISIBLE);
                                    return;
                                }
                            }

                            MissionData.MissioResult result = data.result;
                            // An empty page goes to updateList as an empty list. The notice is
                            // shown only for page one, so an empty later page leaves the earlier
                            // items on screen with no notice.
                            if (result.list.size() == 0) {
                                CrzyLog.d(TAG, "result list = 0");
                                ((MissionLancapeAdapter) mAdapter).updateList(new ArrayList<MissionData.MissioData>());
                                if (pageIndex == 1){
                                    waitingTips.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                            waitingTips.setVisibility(View.INVISIBLE);
                            List<MissionData.MissioData> list = result.list;
                            // These analytics properties describe only the page just received. A
                            // second page of 3 items overwrites the mission count with 3.
                            CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperties(EventConstant.KEY_MISSION_COUNT,String.valueOf(list.size()));
                            CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperties(EventConstant.KEY_COMPLETE_MISSION_COUNT,String.valueOf(calculateMissionCompleteCount(list)));

                            // With PAGE_COUNT 10, a full page of 10 enables the next load, and 9
                            // or fewer ends paging.
                            hasMore = list.size() >= PAGE_COUNT;
                            CrzyLog.d(TAG, "result list size= " + list.size());

                            // Reads back the promo entries the mapping step saved.
                            Set<String> appInfoSet = AccountManager.getInstance().getMissionAppList();
                            // Falls back to an empty set when nothing was stored, so the save
                            // below always gets a set.
                            if (appInfoSet == null) {
                                appInfoSet = new HashSet<>();
                            }
                            // Each mission goes over all entries; a matching entry gets the
                            // mission's option id, and the entries are encoded again for the save.
                            for (int i = 0; i < list.size(); i++) {
                                MissionData.MissioData missioData = list.get(i);
                                Iterator<String> iterator = appInfoSet.iterator();
                                Set<String> updatedAppInfoSet = new HashSet<>();
                                while (iterator.hasNext()) {
                                    MissionDownloadAppInfo appInfo = MissionDownloadAppInfo.toBean(iterator.next());
                                    if (missioData.missionId == appInfo.missionId) {
                                        appInfo.missionOptionId = missioData.missionOptionId;
                                    }
                                    updatedAppInfoSet.add(appInfo.toJson());
                                }
                                appInfoSet = updatedAppInfoSet;
                            }

                            /**
                             * 先清除之前缓存的appInfo信息，然后再缓存
                             */
                            AccountManager.getInstance().removeMissionAppList();
                            /**
                             * 缓存将要下载的appInfo信息
                             */
                            AccountManager.getInstance().saveMissionAppList(appInfoSet);

                            // Page one replaces the adapter contents and unlocks vertical
                            // scrolling. Later pages are appended through updateList and leave the
                            // scroll lock as it is.
                            if (pageIndex == 1) {
                                ((MissionLancapeAdapter) mAdapter).refreshList(list);
                                setCanScroll(true);
                            } else {
                                ((MissionLancapeAdapter) mAdapter).updateList(list);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path clears the loading flag, shows the notice and steps a
                        // later page number back. hasMore keeps its earlier value, so the next
                        // scroll asks for the failed page again.
                        if (getView() == null) return;
                        if (MissionPageLanscapeFragmentx.this.pageIndex > 1) MissionPageLanscapeFragmentx.this.pageIndex--;
                        isLoading = false;
                        waitingTips.setVisibility(View.VISIBLE);
                    }
                }));
    }

    /**
     * Links pull-to-refresh to refreshList and sets the spinner's colour cycle to the four
     * standard platform colours listed.
     */
    private void initRefreshLayout(){
        //设置刷新时动画的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
                // The lock is set after refreshList returns. It still comes before the new page
                // one unlocks scrolling, because that result is handled later on the main thread.
                setCanScroll(false);
            }
        });
    }

    /**
     * 分享默认图片
     */
    private void onClickPostPhoto() {
        // Shares the fixed image URL from Constant, so every share mission posts the same image
        // whichever mission was clicked.
        ShareUtil shareUtil = new ShareUtil(getActivity());
        shareUtil.shareRemoteImage(Constant.SHARE_DEFAULT_PIC_URL);
    }



    /**
     * Fills the detail pane's text and reveals the subtitle and submit button, which onCreateView
     * starts invisible. The pane stays empty until the first item click.
     */
    private void showRightSectionContent(String titleStr, String subTitleStr, String contenTxt){
        title.setText(titleStr);
        subTitle.setText(subTitleStr);
        subTitle.setVisibility(View.VISIBLE);
        contentText.setText(contenTxt);
        btnSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Only records an analytics event holding the game user id, an empty username, the mission id
     * and the current time. The follow request itself is sent by the item click handler.
     */
    @Override
    public void clickFollow(int missionId) {
        /*** 完成任务开始 ***/
        HashMap<String ,String > params = new HashMap<>();
        params.put("gameUserId", String.valueOf(AccountManager.getInstance().getUser().getDefaultGameUserId()));
        params.put("username", "");
        params.put("missionId", String.valueOf(missionId));
        params.put("followDateTime ", CrzyUtils.getCurrentTime());
        CrzyCubeAnalyticsProxy.getInstance(getActivity()).addCrzyCubeAnalyticsEventWithParameterVK(params, EventConstant.TRANSACTION_MISSION, EventConstant.TYPE_FOLLOW);
    }

    /**
     * Starts the share first, then logs a share event with the same fields as clickFollow.
     */
    @Override
    public void clickPostPhoto(int missionId) {
        onClickPostPhoto();

        /*** 完成任务开始 ***/
        HashMap<String ,String > params = new HashMap<>();
        params.put("gameUserId", String.valueOf(AccountManager.getInstance().getUser().getDefaultGameUserId()));
        params.put("username", "");
        params.put("missionId", String.valueOf(missionId));
        params.put("shareDateTime", CrzyUtils.getCurrentTime());
        CrzyCubeAnalyticsProxy.getInstance(getActivity()).addCrzyCubeAnalyticsEventWithParameterVK(params, EventConstant.TRANSACTION_MISSION, EventConstant.TYPE_SHARE);

    }

    /**
     * Logs the update event only. Opening the app page and the server call happen in the item
     * click handler.
     */
    @Override
    public void clickUpdate(int missionId) {
        /*** 完成任务开始 ***/
        HashMap<String ,String > params = new HashMap<>();
        params.put("gameUserId", String.valueOf(AccountManager.getInstance().getUser().getDefaultGameUserId()));
        params.put("username", "");
        params.put("missionId", String.valueOf(missionId));
        params.put("updateDateTime", CrzyUtils.getCurrentTime());
        CrzyCubeAnalyticsProxy.getInstance(getActivity()).addCrzyCubeAnalyticsEventWithParameterVK(params, EventConstant.TRANSACTION_MISSION, EventConstant.TYPE_UPDATE);
    }

    /**
     * Returns the parent set through setICubeFragment, or null if the setter has not been called.
     */
    @Override
    public ICubeFragment getICubeFragment() {
        return iCubeFragment;
    }

    public boolean isCanScroll() {
        return isCanScroll;
    }

    /**
     * Changes take effect on the next scroll attempt, because the layout manager asks
     * canScrollVertically each time.
     */
    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }

    public void setICubeFragment(ICubeFragment iCubeFragment) {
        this.iCubeFragment = iCubeFragment;
    }

    /**
     * Opens GetRateAwardFragment as a dialog under the child fragment manager. The mission id goes
     * in its arguments, and this fragment is passed in so the dialog can reach this fragment's
     * interface methods.
     */
    @Override
    public void toComment(int missionId) {
        GetRateAwardFragment getRateAwardFragment = new GetRateAwardFragment();
        getRateAwardFragment.setiMissionPageFragment(this);
        //将值放入Bundle,然后再通过arguments传过去
        Bundle mArgs = new Bundle();
        mArgs.putInt(GetRateAwardFragment.ARGUMENT_LKEY, missionId);
        getRateAwardFragment.setArguments(mArgs);
        getRateAwardFragment.show(getChildFragmentManager(), "v");
    }

    /**
     * This callback is called when an activity started from this fragment returns a result
     *
     * @param requestCode The request code that was used to make the request from which
     *                    this callback has been received
     * @param resultCode  The result code that was employed while finishing the activity that was
     *                    requested for data
     * @param data        The data that was returned from the activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only forwards to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the landscape layout and sets up the refresh control, the list with its paging
     * listener, and the detail-pane views. The detail views start hidden until data or a click
     * fills them. No data is requested here; onViewCreated starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_page_lanscape, container, false);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        initRefreshLayout();

        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);  // RecyclerView 的尺寸不随内容变化
        // The anonymous subclass ties vertical scrolling to isCanScroll, which stays false until
        // page one has loaded.
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return isCanScroll();
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MissionLancapeAdapter(missionDatas, getContext());
        ((MissionLancapeAdapter) mAdapter).setIMissionFragmentListener(this);
        recyclerView.setAdapter(mAdapter);
        // The two callbacks work as a pair: onScrolled records the last visible position, and
        // onScrollStateChanged reads it once scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState 滑动停止
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // Fetches more only when more data is expected and the last adapter item is
                    // visible. For example, with 10 items loaded, position 9 visible and hasMore
                    // true, page 2 is requested.
                    if (hasMore && lastVisibleItemPostion == adapter.getItemCount() - 1) {
                        if (isLoading) {
                            return;
                        } else {
                            // The next page is requested 500 ms after scrolling stops, and is
                            // marked as loading at once so a second stop queues no other page.
                            // pageIndex is incremented inside the runnable, just before the load.
                            isLoading = true;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pageIndex = pageIndex + 1;
                                    initMissionList(pageIndex);
                                }
                            }, 500);
                        }

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept current on every scroll, so it holds the final position by the time the
                // idle callback reads it.
                lastVisibleItemPostion = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            }
        });

        title = view.findViewById(R.id.textView15);
        subTitle = view.findViewById(R.id.textView16);
        // The subtitle, notice and button start invisible. showRightSectionContent and the load
        // results reveal them.
        subTitle.setVisibility(View.INVISIBLE);
        contentText = view.findViewById(R.id.textView17);
        waitingTips = view.findViewById(R.id.textView18);
        waitingTips.setVisibility(View.INVISIBLE);
        btnSubmit = view.findViewById(R.id.button2);
        btnSubmit.setVisibility(View.INVISIBLE);
        // This handler opens the referral page. The first item click replaces it with a handler
        // for that mission.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TalroLixSDKInnerProxy().referralPage();
            }
        });
        imgIcon = view.findViewById(R.id.imageView2);
        missionProgress = view.findViewById(R.id.textView14);

        return view;
    }

    /**
     * Shows the clicked mission in the detail pane and sets the button's label and state from
     * missionStatus. It then installs a click handler that runs the mission's action when the
     * status is 0 and claims the reward when the status is 1. The handler reads the mission's
     * fields when the button is clicked, so it acts on the item object passed in here.
     */
    @Override
    public void onLanscapeMissionItemClickListener(final MissionData.MissioData data) {
        showRightSectionContent(data.title,data.description,data.content);

        // Types 1 to 6 all set the same label. Any other type keeps whatever text the button
        // already had.
        int missionType = data.missionType;
        if (missionType == 1){
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        }else if (missionType == 2){
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        }else if (missionType == 3){
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        }else if (missionType == 4){
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        }else if (missionType == 5){
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        }else if (missionType == 6){
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        }

        // Both flags are reset first so the state of the mission shown before does not carry over.
        // Status 1 turns on activated with the claim label, status 2 turns on selected with the
        // completed label, and status 0 leaves both off.
        btnSubmit.setActivated(false);
        btnSubmit.setSelected(false);
        int missionStatus = data.missionStatus;
        if (missionStatus == 0) {
            //未执行，显示状态为执行
            btnSubmit.setSelected(false);
        }else if (missionStatus == 1){
            //已执行，未领取，显示状态为领取
            btnSubmit.setActivated(true);
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_award));
        }else if (missionStatus == 2){
            //已执行，已领取
            btnSubmit.setText(getContext().getResources().getString(R.string.text_accomplish_mission));
            btnSubmit.setSelected(true);
        }


        //更新icon
        ImageUtil.getImageUtil(getActivity()).downloadImage(imgIcon,data.icon);
        //更新进度
        missionProgress.setText(getResources().getString(R.string.text_complete) + "："+data.completedCount + "/" +data.targetNumber);

        //更新事件
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 runs the mission's action and status 1 claims the reward. Status 2, or
                // any other value, matches no branch and the click does nothing.
                int status = data.missionStatus;
                if (status == 0) {
                    int missionType = data.missionType;
                    if (missionType == 1){
                        // Type 1 opens the rating dialog and sends no request from here.
                        toComment(data.missionId);
                    }else if (missionType == 2){
                        // The token is read on the main thread at click time, and the background
                        // request uses that value.
                        final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                        clickFollow(data.missionId);
                        // The follow page opens only when an intent can be built. The server
                        // request below is sent either way.
                        Intent intent = CrzyUtils.newFacebookIntent(getContext(), data.followUrl);
                        if (intent != null) {
                            startActivity(intent);
                        }
                        // The request is built on the main thread from the clicked mission's
                        // option id, its mission id and the current language.
                        final AddMissionLikeFollowRequest addMissionLikeFollowRequest = new AddMissionLikeFollowRequest(data.missionOptionId, data.missionId, AccountManager.getInstance().getLanguageType());
                        Observable.create(new ObservableOnSubscribe<AddMissionLikeFollowData>() {

                            @Override
                            public void subscribe(ObservableEmitter<AddMissionLikeFollowData> e) throws Exception {
                                IMissionService service = TalroLixApplication.getApplication().getMissionService();
                                Call<AddMissionLikeFollowData> call = service.addMissionLikeFollow(addMissionLikeFollowRequest, CrzyUtils.createHeader(accessToken, addMissionLikeFollowRequest.toJson()));
                                Response<AddMissionLikeFollowData> response = call.execute();
                                if (!String.valueOf(response.code()).startsWith("2")) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getContext() == null) return;
                                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                } else {
                                    AddMissionLikeFollowData data = response.body();
                                    e.onNext(data);
                                }
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AddMissionLikeFollowData>() {
                            @Override
                            public void accept(AddMissionLikeFollowData data) throws Exception {
                                if (getView() == null) return;
                                int code = data.code;
                                CrzyLog.d(TAG, "code = " + code);
                                // A code other than 1 with no result shows the server message. A
                                // code other than 1 that has a result is ignored. Code 1 calls
                                // refreshList, so the clicked mission's new status is reloaded
                                // from page one.
                                if (code != 1) {
                                    if (data.result == null) {
                                        CrzyLog.d(TAG, "result = null");
                                        String message = data.message;
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                if (code == 1) {
                                    refreshList();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                            }
                        });
                    }else if (missionType == 3){
                        // Type 3 needs a package id. Without one the click does nothing, not even
                        // the analytics event.
                        if (TextUtils.isEmpty(data.downloadPackageId)) {
                            return;
                        }
                        // The app page opens first and the event is logged right after. The server
                        // call is then made in the background.
                        CrzyUtils.launchAppDetail(getContext(), data.downloadPackageId);
                        clickUpdate(data.missionId);
                        Observable.create(new ObservableOnSubscribe<UpdateVersionData>() {

                            @Override
                            public void subscribe(ObservableEmitter<UpdateVersionData> e) throws Exception {
                                final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                                IMissionService service = TalroLixApplication.getApplication().getMissionService();
                                UpdateVersionRequest content = new UpdateVersionRequest(data.missionId, data.missionOptionId, AccountManager.getInstance().getLanguageType());
                                Call<UpdateVersionData> call = service.updateVersion(content, CrzyUtils.createHeader(accessToken, content.toJson()));
                                Response<UpdateVersionData> response = call.execute(); // 以 同步 的方法进行网络请求 ，直接执行请求
                                if (!String.valueOf(response.code()).startsWith("2")) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getContext() == null) return;
                                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                } else {
                                    UpdateVersionData res = response.body();
                                    e.onNext(res);
                                }
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpdateVersionData>() {
                            @Override
                            public void accept(UpdateVersionData data) throws Exception {
                                if (getView() == null) return;
                                CrzyLog.d(TAG, data.code + "");
                                int code = data.code;
                                // Same rule as the follow handler: only code 1 reloads the list,
                                // and a message is shown only when the code is not 1 and the
                                // result is missing.
                                if (code != 1) {
                                    if (data.result == null) {
                                        CrzyLog.d(TAG, "result = null");
                                        String message = data.message;
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                if (code == 1) {
                                    refreshList();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                            }
                        });
                    }else if (missionType == 4){
                        // Type 4 opens the referral page and sends no request.
                        new TalroLixSDKInnerProxy().referralPage();
                    }else if (missionType == 5){
                        if (TextUtils.isEmpty(data.downloadPackageId)) {
                            return;
                        }
                        // Type 5 opens the app page only when the package is not installed. If it
                        // is installed, a notice is shown instead. The download is reported to the
                        // server in both cases.
                        boolean isInstalled = CrzyUtils.checkAppInstalled(getContext(), data.downloadPackageId);
                        if (isInstalled) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.app_had_installed), Toast.LENGTH_SHORT).show();
                        } else {
                            CrzyUtils.launchAppDetail(getContext(), data.downloadPackageId);
                        }
                        Observable.create(new ObservableOnSubscribe<DownloadMissionInAppPromoData>() {

                            @Override
                            public void subscribe(ObservableEmitter<DownloadMissionInAppPromoData> e) throws Exception {

                                final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                                DownloadMissionInAppPromoRequest content = new DownloadMissionInAppPromoRequest(data.missionId, data.missionOptionId, AccountManager.getInstance().getLanguageType());
                                Call<DownloadMissionInAppPromoData> call = TalroLixApplication.getApplication().getMissionService().downloadMissionInAppPromo(content, CrzyUtils.createHeader(accessToken, content.toJson()));

                                Response<DownloadMissionInAppPromoData> response = call.execute(); // 以 同步 的方法进行网络请求 ，直接执行请求
                                if (!String.valueOf(response.code()).startsWith("2")) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getContext() == null) return;
                                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                } else {
                                    DownloadMissionInAppPromoData res = response.body();
                                    e.onNext(res);
                                }
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DownloadMissionInAppPromoData>() {
                            @Override
                            public void accept(DownloadMissionInAppPromoData data) throws Exception {
                                if (getView() == null) return;
                                CrzyLog.d(TAG, data.code + "");
                                int code = data.code;
                                // Same outcome rule as the other mission requests: code 1 reloads
                                // the list, and a code other than 1 with no result shows the
                                // server message.
                                if (code != 1) {
                                    if (data.result == null) {
                                        CrzyLog.d(TAG, "result = null");
                                        String message = data.message;
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                if (code == 1) {
                                    refreshList();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                            }
                        });
                    }else if (missionType == 6){
                        // Type 6 starts the share and logs it before reporting it to the server.
                        clickPostPhoto(data.missionId);
                        // The result of this request is passed on after a three-second delay. Only
                        // a code of 1 then reloads the list.
                        Observable.create(new ObservableOnSubscribe<AddShareData>() {

                            @Override
                            public void subscribe(ObservableEmitter<AddShareData> e) throws Exception {
                                final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                                IMissionService service = TalroLixApplication.getApplication().getMissionService();


                                AddShareRequest addShareRequest = new AddShareRequest(data.missionId, 1, AccountManager.getInstance().getLanguageType());
                                Call<AddShareData> call = service.addShare(addShareRequest, CrzyUtils.createHeader(accessToken, addShareRequest.toJson()));
                                Response<AddShareData> response = call.execute();
                                e.onNext(response.body());
                            }
                        }).delay(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AddShareData>() {
                            @Override
                            public void accept(AddShareData data) throws Exception {
                                CrzyLog.d(TAG, "code = " + data.code);
                                if (data.code == 1) {
                                    refreshList();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                            }
                        });
                    }

                }else if (status == 1){
                    // Status 1 claims the reward. The request carries the mission id, option id
                    // and type, and a code of 1 reloads the list so the button shows the new
                    // status.
                    final UpdateMissionLikeFollowRequest updateMissionLikeFollowRequest = new UpdateMissionLikeFollowRequest(data.missionId, data.missionOptionId, data.missionType, AccountManager.getInstance().getLanguageType());
                    Observable.create(new ObservableOnSubscribe<UpdateMissionLikeFollowData>() {

                        @Override
                        public void subscribe(ObservableEmitter<UpdateMissionLikeFollowData> e) throws Exception {
                            final User mUser = AccountManager.getInstance().getUser();
                            IMissionService service = TalroLixApplication.getApplication().getMissionService();
                            Call<UpdateMissionLikeFollowData> call = service.receivedReward(updateMissionLikeFollowRequest, CrzyUtils.createHeader(mUser.getAccessToken(), updateMissionLikeFollowRequest.toJson()));
                            Response<UpdateMissionLikeFollowData> response = call.execute(); // 以 同步 的方法进行网络请求 ，直接执行请求
                            if (!String.valueOf(response.code()).startsWith("2")) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getContext() == null) return;
                                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            } else {
                                UpdateMissionLikeFollowData data = response.body();
                                e.onNext(data);
                            }

                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpdateMissionLikeFollowData>() {
                        @Override
                        public void accept(UpdateMissionLikeFollowData data) throws Exception {
                            if (getView() == null) return;

                            int code = data.code;
                            CrzyLog.d(TAG, "code = " + code);
                            // A code other than 1 with no result shows the server message. Code 1
                            // reloads the list.
                            if (code != 1) {
                                if (data.result == null) {
                                    CrzyLog.d(TAG, "result = null");
                                    String message = data.message;
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (code == 1) {
                                refreshList();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops the delayed spinner hiding, next-page load and running list requests when the view
     * goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        disposables.clear();
    }

    /**
     * Starts the first load with the current pageIndex. The refresh spinner shows for a fixed
     * second however long the load takes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setRefreshing(true);
        initMissionList(pageIndex);
        /**
         * 一秒后隐藏刷新动画
         */
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Goes back to page one and reloads. The spinner hides after one second, not when the load
     * finishes. It is called by pull-to-refresh and by every successful mission request.
     */
    @Override
    public void refreshList(){
        refreshLayout.setRefreshing(true);
        // Clears the list the adapter was created with before page one replaces the contents.
        missionDatas.clear();
        pageIndex = 1;
        initMissionList(pageIndex);

        /**
         * 一秒后隐藏刷新动画
         */
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Blocking page request. Returns the body for a 2xx status, and null for other statuses or an
     * IOException; initMissionList shows that null as the empty-state notice.
     */
    private MissionData getMissionListx(final int pageIndex, int gameId, int gameChannelId, List<Integer> missionInAppPromoConfigIds) {
        {
            // A null id list becomes empty, so the array sent is never null; an empty list sends
            // an array of length zero.
            if (missionInAppPromoConfigIds == null) {
                missionInAppPromoConfigIds = new ArrayList<>();
            }

            IMissionService service = TalroLixApplication.getApplication().getMissionService();
            final User mUser = AccountManager.getInstance().getUser();
            final String accessToken = mUser.getAccessToken();

            // The ids are copied into an Integer array because getMissionList takes an array. For
            // example, ids [4, 9] become a two-element array in the same order.
            Integer[] arr = new Integer[missionInAppPromoConfigIds.size()];
            missionInAppPromoConfigIds.toArray(arr);
            // Sends the page number, the fixed page size, the language, the game and channel ids
            // and the app version, with the access token in the header and no request body.
            Call<MissionData> call = service.getMissionList(pageIndex, PAGE_COUNT, AccountManager.getInstance().getLanguageType(), gameId, gameChannelId, CrzyUtils.getVersion(getContext()), arr,
                    CrzyUtils.createHeader(accessToken, null));
            try {
                Response<MissionData> response = call.execute(); // 以 同步 的方法进行网络请求 ，直接执行请求
                if (!String.valueOf(response.code()).startsWith("2")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) return;
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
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

    }



}
