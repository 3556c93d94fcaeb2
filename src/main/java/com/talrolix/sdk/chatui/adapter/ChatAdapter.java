/*
 * Rows of the chat list, newest at position 0. Own messages (type 2) are drawn on the right with
 * their send state, the service's messages and the greeting on the left; the type 8 row at the
 * top shows a spinner while older history loads (showFooter/hideFooter). The list is shared with
 * the chat screen, which changes it directly and then notifies.
 */
package com.talrolix.sdk.chatui.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.enity.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The adapter does not copy the list it is given. Whoever inserts into or removes from that list
 * must also call a notify method before the next layout, or RecyclerView's positions will no
 * longer match the data.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type numbers are MessageInfo type values. Type 8 and type 2 keep their own
     * layouts; every other type, including the greeting's 6 and an unset 0, is drawn as 1.
     */
    private static final int TYPE_LOADING = 8;
    private static final int TYPE_ACCEPT = 1;
    private static final int TYPE_SEND = 2;

    /**
     * Created on the thread that builds the adapter and tied to that thread's Looper, so construct
     * the adapter on the main thread.
     */
    public Handler handler = new Handler();
    private List<MessageInfo> messageInfos;
    private onItemClickListener itemClickListener;
    /**
     * Read only when the loading row is bound.
     */
    private boolean footerShown;

    public ChatAdapter(List<MessageInfo> messageInfos) {
        this.messageInfos = messageInfos;
    }

    public void addItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Adopts the given list when none is held yet; otherwise appends its items.
     */
    public void addAll(List<MessageInfo> infos) {
        // On this path the adapter adopts the caller's list, so later changes the caller makes to
        // it appear here too.
        if (messageInfos == null) {
            messageInfos = infos;
        } else {
            // Appended items go after the current last row, and the whole list is rebound.
            messageInfos.addAll(infos);
        }
        notifyDataSetChanged();
    }

    public void addAll(int index, List<MessageInfo> infos) {
        // A list must already be held, from the constructor or from addAll(List). Index 0 places
        // the new items above the current newest.
        messageInfos.addAll(index, infos);
        notifyItemRangeInserted(index, infos.size());
    }

    public void add(int index, MessageInfo info) {
        messageInfos.add(index, info);
        notifyItemInserted(index);
    }

    public void showFooter() {
        footerShown = true;
        // Only the last position is rebound, so the spinner changes only if the loading row sits
        // last, and the list must not be empty.
        notifyItemChanged(getItemCount() - 1);
    }

    public void hideFooter() {
        footerShown = false;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return messageInfos == null ? 0 : messageInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the stored type picks the layout; the file type and the send state are applied
        // later, in onBindViewHolder.
        int type = messageInfos.get(position).getType();
        if (type == TYPE_LOADING) {
            return TYPE_LOADING;
        }
        return type == TYPE_SEND ? TYPE_SEND : TYPE_ACCEPT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new LoadingHolder(inflater.inflate(R.layout.item_chat_loading, parent, false));
        }
        // Any view type other than 2 or 8 arrives here as 1.
        int layout = viewType == TYPE_SEND ? R.layout.item_chat_send : R.layout.item_chat_accept;
        return new MessageHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row binds only the visibility of its spinner and gets no click listeners.
        if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).progress.setVisibility(footerShown ? View.VISIBLE : View.GONE);
            return;
        }
        final MessageHolder h = (MessageHolder) holder;
        MessageInfo info = messageInfos.get(position);
        h.time.setText(formatTime(info.getTime()));
        // Glide is called only when there is a header URL; otherwise the view keeps what it showed
        // before.
        if (!TextUtils.isEmpty(info.getHeader())) {
            Glide.with(h.header.getContext()).load(info.getHeader()).into(h.header);
        }
        // For example, "image" shows the picture and hides the text, "video" shows both the
        // picture, loaded from filepath, and the video label, and any other value, including null,
        // shows only the content text.
        boolean media = "image".equals(info.getFileType()) || "video".equals(info.getFileType());
        h.image.setVisibility(media ? View.VISIBLE : View.GONE);
        h.text.setVisibility(media && !"video".equals(info.getFileType()) ? View.GONE : View.VISIBLE);
        if (media) {
            Glide.with(h.image.getContext()).load(info.getFilepath()).into(h.image);
            if ("video".equals(info.getFileType())) {
                h.text.setText(R.string.chat_video);
            }
        } else {
            h.text.setText(info.getContent());
        }
        // State 3 shows the spinner, 4 shows the failure mark, and 5 or any other value hides
        // both; rows without a progress view skip this step.
        if (h.progress != null) {
            h.progress.setVisibility(info.getSendState() == 3 ? View.VISIBLE : View.GONE);
            h.fail.setVisibility(info.getSendState() == 4 ? View.VISIBLE : View.GONE);
        }
        // Listeners are set again on every bind and read getAdapterPosition when clicked, so a row
        // moved by later inserts reports where it is now, not where it was bound.
        h.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onHeaderClick(h.getAdapterPosition());
                }
            }
        });
        h.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onImageClick(v, h.getAdapterPosition());
                }
            }
        });
        h.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onLongClickImage(v, h.getAdapterPosition());
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        h.text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onLongClickText(v, h.getAdapterPosition());
                }
                return true;
            }
        });
    }

    /**
     * Own rows carry epoch milliseconds, server rows a date text already.
     */
    private String formatTime(String time) {
        // Only text that is ten or more digits and nothing else is read as epoch milliseconds; any
        // other text, and null, is returned as it is. A ten-digit value is therefore also read as
        // milliseconds.
        if (time != null && time.matches("\\d{10,}")) {
            // A new formatter on each call, using the device's default locale and time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time)));
        }
        return time;
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        final View progress;

        LoadingHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.chat_item_loading);
        }
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView header;
        final TextView time;
        final TextView text;
        final ImageView image;
        /**
         * Stays null when the inflated layout has no view with this id; onBindViewHolder checks
         * progress before using either view.
         */
        final View progress;
        final View fail;

        MessageHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.chat_item_header);
            time = itemView.findViewById(R.id.chat_item_time);
            text = itemView.findViewById(R.id.chat_item_content_text);
            image = itemView.findViewById(R.id.chat_item_content_image);
            progress = itemView.findViewById(R.id.chat_item_progress);
            fail = itemView.findViewById(R.id.chat_item_fail);
        }
    }

    /**
     * This adapter calls onHeaderClick, onImageClick, onLongClickImage and onLongClickText.
     * Implementers still have to define every method.
     */
    public interface onItemClickListener {
        void onImageClick(View view, int position);

        void onLinkClick(View view, int position);

        void onVoiceClick(ImageView imageView, int position);

        void onFileClick(View view, int position);

        void onHeaderClick(int position);

        void onLongClickLink(View view, int position);

        void onLongClickItem(View view, int position);

        void onLongClickImage(View view, int position);

        void onLongClickText(View view, int position);

        void onLongClickFile(View view, int position);
    }
}
