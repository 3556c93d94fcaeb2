/*
 * Portrait mission list: one row per mission with its action button, plus a footer row. The
 * button runs the mission's action when its status is 0 (the page's callbacks for comment, follow,
 * share and update, and the matching server report) and claims the reward when its status is 1.
 * A report the server accepts reloads the list through the page, so the new status shows.
 */
package com.talrolix.sdk.talrolix.mission.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.talrolix.mission.data.AddMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.AddShareData;
import com.talrolix.sdk.talrolix.mission.data.DownloadMissionInAppPromoData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.UpdateVersionData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragment;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.AddShareRequest;
import com.talrolix.sdk.talrolix.mission.rquest.DownloadMissionInAppPromoRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateVersionRequest;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Rows and the footer share one RecyclerView. The page listener is called without null checks from
 * clicks and results, so it must be set before any row button can be tapped.
 */
public class MissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MissionAdapter";
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * This is the caller's list, which refreshList and updateList change in place.
     */
    private final List<MissionData.MissioData> missionDatas;
    private final Context context;
    private IMissionPageFragment listener;

    public MissionAdapter(List<MissionData.MissioData> missionDatas, Context context) {
        this.missionDatas = missionDatas;
        this.context = context;
    }

    public void setIMissionFragmentListener(IMissionPageFragment listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows with page 1.
     */
    public void refreshList(List<MissionData.MissioData> list) {
        missionDatas.clear();
        missionDatas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a later page.
     */
    public void updateList(List<MissionData.MissioData> list) {
        missionDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still shows one row.
        return missionDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 missions, positions 0 to 2 are missions and position 3 is the
        // footer.
        return position == missionDatas.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            // The footer has nothing to bind, so a bare anonymous holder is enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_mission_footer, parent, false)) {
            };
        }
        return new ItemHolder(inflater.inflate(R.layout.item_mission, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder is the only one that is not an ItemHolder.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        // The row's data is final so the click listener can use it. The status is read at click
        // time from this same object, not from the view.
        final MissionData.MissioData data = missionDatas.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.title.setText(data.title);
        itemHolder.description.setText(data.description);
        // This renders, for example, as the localized label followed by "：3/5" when 3 of 5 are
        // done.
        itemHolder.progress.setText(context.getResources().getString(R.string.text_complete) + "：" + data.completedCount + "/" + data.targetNumber);
        showStatus(itemHolder.button, data.missionStatus, R.string.text_get_on);
        itemHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 2 and any other value fall through, so a tap does nothing.
                if (data.missionStatus == 0) {
                    runMission(data);
                } else if (data.missionStatus == 1) {
                    // Claiming sends the mission id, option id, type and the account's language.
                    UpdateMissionLikeFollowRequest request = new UpdateMissionLikeFollowRequest(data.missionId, data.missionOptionId, data.missionType, AccountManager.getInstance().getLanguageType());
                    // The header is built from the same JSON the request serializes to.
                    send(service().receivedReward(request, header(request.toJson())), new Consumer<UpdateMissionLikeFollowData>() {
                        @Override
                        public void accept(UpdateMissionLikeFollowData d) throws Exception {
                            showResult(d.code, d.message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same labels and states as the landscape detail button: 0 to do (todoLabel), 1 to claim
     * (activated), 2 done (selected).
     */
    static void showStatus(TextView view, int status, int todoLabel) {
        view.setActivated(status == 1);
        view.setSelected(status == 2);
        if (status == 1) {
            view.setText(R.string.text_get_award);
        } else if (status == 2) {
            view.setText(R.string.text_accomplish_mission);
        } else {
            view.setText(todoLabel);
        }
    }

    /**
     * The action depends on missionType; types outside 1 to 6 do nothing.
     */
    private void runMission(MissionData.MissioData data) {
        int languageType = AccountManager.getInstance().getLanguageType();
        switch (data.missionType) {
            case 1:
                // Comment missions only hand off to the page; no report is sent from here.
                listener.toComment(data.missionId);
                break;
            case 2:
                listener.clickFollow(data.missionId);
                Intent intent = CrzyUtils.newFacebookIntent(context, data.followUrl);
                // When no intent can be built, the follow report is still sent.
                if (intent != null) {
                    context.startActivity(intent);
                }
                AddMissionLikeFollowRequest follow = new AddMissionLikeFollowRequest(data.missionOptionId, data.missionId, languageType);
                send(service().addMissionLikeFollow(follow, header(follow.toJson())), new Consumer<AddMissionLikeFollowData>() {
                    @Override
                    public void accept(AddMissionLikeFollowData d) throws Exception {
                        showResult(d.code, d.message);
                    }
                });
                break;
            case 3:
                // Without a package id nothing opens and nothing is reported.
                if (TextUtils.isEmpty(data.downloadPackageId)) {
                    return;
                }
                CrzyUtils.launchAppDetail(context, data.downloadPackageId);
                listener.clickUpdate(data.missionId);
                UpdateVersionRequest update = new UpdateVersionRequest(data.missionId, data.missionOptionId, languageType);
                send(service().updateVersion(update, header(update.toJson())), new Consumer<UpdateVersionData>() {
                    @Override
                    public void accept(UpdateVersionData d) throws Exception {
                        showResult(d.code, d.message);
                    }
                });
                break;
            case 4:
                // Referral missions open the referral page through a new proxy instance, with no
                // report.
                new TalroLixSDKInnerProxy().referralPage();
                break;
            case 5:
                if (TextUtils.isEmpty(data.downloadPackageId)) {
                    return;
                }
                // An installed app gets a toast instead of the store page, and the download report
                // is sent in both cases.
                if (CrzyUtils.checkAppInstalled(context, data.downloadPackageId)) {
                    Toast.makeText(context, context.getResources().getString(R.string.app_had_installed), Toast.LENGTH_SHORT).show();
                } else {
                    CrzyUtils.launchAppDetail(context, data.downloadPackageId);
                }
                DownloadMissionInAppPromoRequest download = new DownloadMissionInAppPromoRequest(data.missionId, data.missionOptionId, languageType);
                send(service().downloadMissionInAppPromo(download, header(download.toJson())), new Consumer<DownloadMissionInAppPromoData>() {
                    @Override
                    public void accept(DownloadMissionInAppPromoData d) throws Exception {
                        showResult(d.code, d.message);
                    }
                });
                break;
            case 6:
                listener.clickPostPhoto(data.missionId);
                // The share report always passes 1 as its second value. Only code 1 has an effect
                // here; other codes are silent, unlike showResult.
                AddShareRequest share = new AddShareRequest(data.missionId, 1, languageType);
                send(service().addShare(share, header(share.toJson())), new Consumer<AddShareData>() {
                    @Override
                    public void accept(AddShareData d) throws Exception {
                        if (d.code == 1) {
                            listener.refreshList();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private IMissionService service() {
        return TalroLixApplication.getApplication().getMissionService();
    }

    private Map<String, String> header(String requestJson) {
        // Each request carries the current user's access token together with its own JSON.
        return CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(), requestJson);
    }

    /**
     * Runs the blocking call on an io thread and hands the body to onResult on the main thread; a
     * failed call shows request_exception.
     */
    private <T> void send(final Call<T> call, Consumer<T> onResult) {
        // call.execute blocks, which is why subscribeOn below moves it to the io scheduler.
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) throws Exception {
                Response<T> response = call.execute();
                // Retrofit gives a null body for unsuccessful responses, so these are turned into
                // errors, for example "HTTP 500", and end in the toast below.
                if (response.body() == null) {
                    e.onError(new IOException("HTTP " + response.code()));
                } else {
                    e.onNext(response.body());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onResult, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are logged before the user sees the generic request_exception toast.
                CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                Toast.makeText(context, context.getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Code 1 reloads the list from page 1; any other code shows the server's message.
     */
    private void showResult(int code, String message) {
        CrzyLog.d(TAG, "code = " + code);
        // A successful report reloads the list rather than patching this row.
        if (code == 1) {
            listener.refreshList();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the four views of a mission row, looked up once per inflated row.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView progress;
        final Button button;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_mission_title);
            description = itemView.findViewById(R.id.item_mission_description);
            progress = itemView.findViewById(R.id.item_mission_progress);
            button = itemView.findViewById(R.id.item_mission_button);
        }
    }
}
