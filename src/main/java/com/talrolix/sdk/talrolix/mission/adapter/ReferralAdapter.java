/*
 * Referral page list: a header row (own code with a copy button, the inviter's code with a submit
 * button, the invite count and the description), then one row per milestone mission with its
 * target and a claim button. The header is laid out for portrait (1) or landscape (2).
 */
package com.talrolix.sdk.talrolix.mission.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.intf.IReferralPageFragment;

import java.util.List;

/**
 * The header always sits at position 0, and milestone rows are offset by one.
 */
public class ReferralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final List<MissionData.MissioData> missionDatas;
    /**
     * This must be non-null before refreshList or any bind runs, since both read it without a
     * check.
     */
    private MissionData.UserReferral userReferral;
    private final Context context;
    /**
     * This is read only when a header holder is created, so it must be set before the list is
     * first laid out.
     */
    private int orientation = 1;
    private IReferralPageFragment listener;

    public ReferralAdapter(List<MissionData.MissioData> missionDatas, MissionData.UserReferral userReferral, Context context) {
        this.missionDatas = missionDatas;
        this.userReferral = userReferral;
        this.context = context;
    }

    /**
     * 1 = portrait, 2 = landscape.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setIMissionFragmentListener(IReferralPageFragment listener) {
        this.listener = listener;
    }

    public void refreshHeader(MissionData.UserReferral userReferral) {
        this.userReferral = userReferral;
        // Only the header rebinds. Rows keep the earlier filter until refreshList runs again.
        notifyItemChanged(0);
    }

    /**
     * Keeps the milestones of the header's referral mission out of the page's missions.
     */
    public void refreshList(List<MissionData.MissioData> list) {
        missionDatas.clear();
        // For example, missions with ids 7, 7 and 9 and a header mission id of 7 leave two
        // milestone rows.
        for (MissionData.MissioData data : list) {
            if (data.missionId == userReferral.missionId) {
                missionDatas.add(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so with no milestones only the header shows.
        return missionDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            int layout = orientation == 2 ? R.layout.item_referral_header_lanscape_mission : R.layout.item_referral_header_mission;
            return new HeaderHolder(inflater.inflate(layout, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_referral_mission, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
            return;
        }
        // The header offset means position 1 reads index 0.
        final MissionData.MissioData data = missionDatas.get(position - 1);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.target.setText(String.valueOf(data.targetNumber));
        itemHolder.title.setText(data.title);
        // 0 not reached, 1 reached (claimable), 2 claimed.
        MissionAdapter.showStatus(itemHolder.claim, data.missionStatus, R.string.text_referral_not_reached);
        itemHolder.claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a not-reached or already-claimed milestone is ignored.
                if (data.missionStatus == 1) {
                    // The claim uses the header's mission id together with this row's option id.
                    listener.clickGetReward(userReferral.missionId, data.missionOptionId);
                }
            }
        });
    }

    private void bindHeader(final HeaderHolder holder) {
        holder.myCode.setText(userReferral.userReferralCode);
        holder.content.setText(userReferral.content);
        // This renders as the localized label, a space, then the count, for example "label 3".
        holder.count.setText(context.getResources().getString(R.string.text_invitation_num) + " " + userReferral.referralCount);
        // An inviter already on record is shown read-only and can't be submitted again.
        boolean hasLeader = !TextUtils.isEmpty(userReferral.leaderReferralCode);
        // Without an inviter the field's text is left as is, so what the user typed survives a
        // header rebind.
        if (hasLeader) {
            holder.leaderCode.setText(userReferral.leaderReferralCode);
        }
        holder.leaderCode.setEnabled(!hasLeader);
        holder.submit.setVisibility(hasLeader ? View.INVISIBLE : View.VISIBLE);
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from the view when copy is tapped, so the copied text matches
                // what is shown.
                ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cbm.setPrimaryClip(ClipData.newPlainText("code", holder.myCode.getText().toString()));
                Toast.makeText(context, context.getResources().getString(R.string.had_cpoied), Toast.LENGTH_LONG).show();
            }
        });
        holder.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw field text is passed on, even when it is empty.
                listener.clickSubmitInvitationCode(userReferral.missionId, holder.leaderCode.getText().toString());
            }
        });
    }

    /**
     * Holds the header views; which layout they come from depends on the orientation.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView myCode;
        final TextView copy;
        final EditText leaderCode;
        final TextView submit;
        final TextView count;
        final TextView content;

        HeaderHolder(View itemView) {
            super(itemView);
            myCode = itemView.findViewById(R.id.item_referral_my_code);
            copy = itemView.findViewById(R.id.item_referral_copy);
            leaderCode = itemView.findViewById(R.id.item_referral_leader_code);
            submit = itemView.findViewById(R.id.item_referral_submit);
            count = itemView.findViewById(R.id.item_referral_count);
            content = itemView.findViewById(R.id.item_referral_content);
        }
    }

    /**
     * Holds the target, title and claim views of a milestone row.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView target;
        final TextView title;
        final TextView claim;

        ItemHolder(View itemView) {
            super(itemView);
            target = itemView.findViewById(R.id.item_referral_target);
            title = itemView.findViewById(R.id.item_referral_title);
            claim = itemView.findViewById(R.id.item_referral_claim);
        }
    }
}
