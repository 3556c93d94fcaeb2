/*
 * RecyclerView adapter that shows a list of MessageInfo items, one ChatHistoryHolder each, and
 * hands each holder the item click listener. The list is held by reference, not copied, and a null
 * list counts as zero items.
 */
package com.talrolix.sdk.chatui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.chatui.adapter.holder.ChatHistoryHolder;
import com.talrolix.sdk.chatui.enity.MessageInfo;

import java.util.List;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryHolder> {

    private OnItemClickListener onItemClickListener;
    private List<MessageInfo> messageHistoryInfos;

    public ChatHistoryAdapter(List<MessageInfo> messageHistoryInfos) {
        this.messageHistoryInfos = messageHistoryInfos;
    }

    /**
     * With no list yet, the given list is adopted as is. Otherwise the held list is cleared and
     * the given items are copied into it, so passing the held list itself leaves it empty.
     */
    public void addAll(List<MessageInfo> messageHistoryInfos) {
        if (this.messageHistoryInfos == null) {
            this.messageHistoryInfos = messageHistoryInfos;
        } else {
            this.messageHistoryInfos.clear();
            this.messageHistoryInfos.addAll(messageHistoryInfos);
        }
        notifyDataSetChanged();
    }


    public void clear() {
        if (messageHistoryInfos != null)
            messageHistoryInfos.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messageHistoryInfos != null ? messageHistoryInfos.size() : 0;
    }

    public void setOnItemClickListener(ChatHistoryAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public void onBindViewHolder(ChatHistoryHolder holder, int position) {
        holder.setData(messageHistoryInfos.get(position));
    }

    @Override
    public ChatHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured when a holder is created, so holders built before
        // setOnItemClickListener keep the earlier value.
        return new ChatHistoryHolder(parent, onItemClickListener);
    }

    public interface OnItemClickListener<T> {
        void onHistoryItemClick(T messageHistoryInfo);
    }
}
