/*
 * Title of the chat screen's action bar: the customer-service name.
 */
package com.talrolix.sdk.chatui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class CustActionBarTitleView extends AppCompatTextView {
    public CustActionBarTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // setTextSize with one argument uses scaled pixels, so 18 follows the user's font size.
        setTextSize(18);
        setSingleLine(true);
        // A long name stays on one line and ends in an ellipsis.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void updateActionBarTitle(String title) {
        setText(title);
    }
}
