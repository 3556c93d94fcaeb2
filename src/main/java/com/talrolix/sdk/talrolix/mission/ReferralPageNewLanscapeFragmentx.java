/*
 * Same referral page, only reporting orientation 2 to its adapter.
 */
package com.talrolix.sdk.talrolix.mission;

public class ReferralPageNewLanscapeFragmentx extends ReferralPageNewFragmentx{

    @Override
    protected int getOrientation() {
        return 2;
    }

}
