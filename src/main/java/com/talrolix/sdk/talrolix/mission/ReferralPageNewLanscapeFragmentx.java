/*
 * Same referral page, only reporting orientation 2 to its adapter.
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.res.Configuration;

public class ReferralPageNewLanscapeFragmentx extends ReferralPageNewFragmentx{

    @Override
    protected int getOrientation() {
        return Configuration.ORIENTATION_LANDSCAPE;
    }

}
