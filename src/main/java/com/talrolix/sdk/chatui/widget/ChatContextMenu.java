/*
 * Popup shown on a long press of a chat row; offers to copy the row's text.
 */
package com.talrolix.sdk.chatui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.enity.MessageInfo;

public class ChatContextMenu extends PopupWindow {
    public ChatContextMenu(final Context context, final MessageInfo messageInfo) {
        super(LayoutInflater.from(context).inflate(R.layout.chat_context_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.menu_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("chat", messageInfo.getContent() == null ? "" : messageInfo.getContent()));
                dismiss();
            }
        });
    }

    /**
     * vertPos 1 puts the menu above the anchor, otherwise below; horizPos 0 centres it on the
     * anchor, otherwise it starts at the anchor's left edge.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = horizPos == 0 ? (anchor.getWidth() - content.getMeasuredWidth()) / 2 : 0;
        int yOff = vertPos == 1 ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        showAsDropDown(anchor, xOff, yOff);
    }
}
