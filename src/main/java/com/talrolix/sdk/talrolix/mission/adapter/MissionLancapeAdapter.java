/*
 * Landscape mission list: one row per mission (title and state); a tap hands the mission to the
 * page, which shows it in its detail pane and runs its action from there.
 */
package com.talrolix.sdk.talrolix.mission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragmentLanscape;

import java.util.List;

/**
 * There is no footer here, so positions map directly to list indices.
 */
public class MissionLancapeAdapter extends RecyclerView.Adapter<MissionLancapeAdapter.ItemHolder> {
    private final List<MissionData.MissioData> missionDatas;
    /**
     * This may stay null; row taps are then ignored.
     */
    private IMissionPageFragmentLanscape listener;

    public MissionLancapeAdapter(List<MissionData.MissioData> missionDatas, Context context) {
        this.missionDatas = missionDatas;
    }

    public void setIMissionFragmentListener(IMissionPageFragmentLanscape listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows with page 1.
     */
    public void refreshList(List<MissionData.MissioData> list) {
        // The caller's list is cleared and refilled in place, so the adapter and the page share
        // its contents.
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
        // The count equals the list size, so an empty list shows no rows.
        return missionDatas.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission_lanscape, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final MissionData.MissioData data = missionDatas.get(position);
        holder.title.setText(data.title);
        // The status label uses the portrait adapter's rendering, so both orientations show the
        // same text and states.
        MissionAdapter.showStatus(holder.state, data.missionStatus, R.string.text_get_on);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the listener is set does nothing.
                if (listener != null) {
                    listener.onLanscapeMissionItemClickListener(data);
                }
            }
        });
    }

    /**
     * Holds the title and state views, looked up once per inflated row.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_mission_lanscape_title);
            state = itemView.findViewById(R.id.item_mission_lanscape_state);
        }
    }
}
