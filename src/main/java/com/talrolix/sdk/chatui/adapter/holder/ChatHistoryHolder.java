/*
 * One search or history result row: sender, time and text (or a media label); a tap reports the
 * message to the listener.
 */
package com.talrolix.sdk.chatui.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.adapter.ChatHistoryAdapter;
import com.talrolix.sdk.chatui.enity.MessageInfo;

/**
 * The row layout is inflated by the constructor itself, so the adapter creates holders by passing
 * the parent and the listener.
 */
public class ChatHistoryHolder extends RecyclerView.ViewHolder {
    private final ImageView header;
    private final TextView name;
    private final TextView time;
    private final TextView content;
    private final ChatHistoryAdapter.OnItemClickListener listener;
    private MessageInfo messageInfo;

    public ChatHistoryHolder(ViewGroup parent, ChatHistoryAdapter.OnItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_history, parent, false));
        this.listener = listener;
        header = itemView.findViewById(R.id.chat_history_header);
        name = itemView.findViewById(R.id.chat_history_name);
        time = itemView.findViewById(R.id.chat_history_time);
        content = itemView.findViewById(R.id.chat_history_content);
        // The listener is set once and reads messageInfo when clicked, so after setData binds
        // another message a tap reports that message. Before the first setData a tap does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatHistoryHolder.this.listener != null && messageInfo != null) {
                    ChatHistoryHolder.this.listener.onHistoryItemClick(messageInfo);
                }
            }
        });
    }

    public void setData(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
        name.setText(messageInfo.getUserName());
        // The time is shown as stored, without ChatAdapter's millisecond formatting.
        time.setText(messageInfo.getTime());
        // The exact strings "image" and "video" show a label in place of the content; any other
        // value, null included, shows the content text.
        if ("image".equals(messageInfo.getFileType())) {
            content.setText(R.string.chat_image);
        } else if ("video".equals(messageInfo.getFileType())) {
            content.setText(R.string.chat_video);
        } else {
            content.setText(messageInfo.getContent());
        }
        // When there is no header URL Glide is not called, and the view keeps whatever image it
        // had.
        if (!TextUtils.isEmpty(messageInfo.getHeader())) {
            Glide.with(header.getContext()).load(messageInfo.getHeader()).into(header);
        }
    }
}
