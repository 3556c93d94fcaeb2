/*
 * The vertical LinearLayoutManager of the SDK's mission and referral lists.
 */
package com.talrolix.sdk.uitl;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
