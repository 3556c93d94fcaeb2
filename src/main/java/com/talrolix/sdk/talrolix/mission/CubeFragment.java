/*
 * The mission dialog that TalroLixSDKClient.launchMissionPage shows and closeMissionPage
 * dismisses. It has two tabs: the mission list for the screen's orientation (portrait or
 * landscape page) and the referral page, and a close button. The pages get this dialog as their
 * ICubeFragment, so the rating dialog can hand control back to it when it closes.
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.mission.base.BaseDialogFragment;

public class CubeFragment extends BaseDialogFragment implements ICubeFragment {
    private TextView tabMission;
    private TextView tabReferral;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cube_mission, container, false);
        tabMission = rootView.findViewById(R.id.cube_tab_mission);
        tabReferral = rootView.findViewById(R.id.cube_tab_referral);
        tabMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(true);
            }
        });
        tabReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(false);
            }
        });
        rootView.findViewById(R.id.cube_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (savedInstanceState == null) {
            showPage(true);
        }
        return rootView;
    }

    /**
     * Puts the mission list (true) or the referral page (false) for the current orientation into
     * the container.
     */
    private void showPage(boolean mission) {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Fragment page;
        if (mission && landscape) {
            MissionPageLanscapeFragmentx missionPage = new MissionPageLanscapeFragmentx();
            missionPage.setICubeFragment(this);
            page = missionPage;
        } else if (mission) {
            MissionPageFragmentx missionPage = new MissionPageFragmentx();
            missionPage.setICubeFragment(this);
            page = missionPage;
        } else {
            page = landscape ? new ReferralPageNewLanscapeFragmentx() : new ReferralPageNewFragmentx();
        }
        tabMission.setSelected(mission);
        tabReferral.setSelected(!mission);
        getChildFragmentManager().beginTransaction().replace(R.id.cube_container, page).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreen(window);
    }

    /**
     * A dialog shown over this one (the rating dialog) has closed: restore the full screen it
     * took away.
     */
    @Override
    public void dismissDiaglog() {
        if (getDialog() != null) {
            fullScreen(getDialog().getWindow());
        }
    }

    private void fullScreen(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
