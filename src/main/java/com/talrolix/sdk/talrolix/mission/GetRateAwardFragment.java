/*
 * The rating dialog of the rate-and-comment mission: a score and a comment for the mission whose
 * id comes in the arguments (ARGUMENT_LKEY), sent through RateAndCommentClient. Opened without
 * a mission id (launchRateAndFeedback), it first asks RateAndCommentClient for the rating mission
 * and shows its description. When it closes it tells its mission page, which reloads its list,
 * or the ICubeFragment it was opened from.
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.sdk.IRateAndCommentClient;
import com.talrolix.sdk.R;
import com.talrolix.sdk.RateAndCommentClient;
import com.talrolix.sdk.talrolix.mission.base.BaseDialogFragment;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragment;

import org.json.JSONObject;

/**
 * The view fields are filled in onCreateView and read later by the callbacks. Callers set either
 * listener before the dialog is shown; onDismiss uses the cube from the mission page over the one
 * set directly.
 */
public class GetRateAwardFragment extends BaseDialogFragment {
    /**
     * A missing key and a value of 0 both make the dialog fetch the rating mission itself.
     */
    public static final String ARGUMENT_LKEY = "missionId";

    /**
     * When set, this listener is told to reload on dismiss, and its cube is the one told to
     * restore.
     */
    private IMissionPageFragment iMissionPageFragment;
    /**
     * Used on dismiss only when no mission page is set.
     */
    private ICubeFragment iCubeFragment;
    /**
     * The submit button reads this at click time. A fetched id therefore replaces the argument
     * value once onSuccess has run on the main thread.
     */
    private int missionId;
    private TextView description;
    private RatingBar ratingBar;
    private EditText comment;

    public void setiMissionPageFragment(IMissionPageFragment iMissionPageFragment) {
        this.iMissionPageFragment = iMissionPageFragment;
    }

    public void setiCubeFragment(ICubeFragment iCubeFragment) {
        this.iCubeFragment = iCubeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_get_rate_award_mission, container, false);
        description = rootView.findViewById(R.id.rate_award_description);
        ratingBar = rootView.findViewById(R.id.rate_award_score);
        comment = rootView.findViewById(R.id.rate_award_comment);
        // One client serves both the optional fetch and every submit, so it is final and captured
        // by both listeners.
        final RateAndCommentClient client = new RateAndCommentClient(getActivity());
        // Bundle.getInt returns 0 for a missing key, so null arguments and an absent key both end
        // up as 0.
        missionId = getArguments() == null ? 0 : getArguments().getInt(ARGUMENT_LKEY);
        if (missionId == 0) {
            client.getRateAwardInfos(new IRateAndCommentClient.GetRateAwardInfosListener() {
                @Override
                public void onSuccess(final String text, final int id) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // The text and the id are set together on the main thread, so a submit
                            // after this sends the fetched mission.
                            description.setText(text);
                            missionId = id;
                        }
                    });
                }

                @Override
                public void onFailed() {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the description stays as inflated and missionId stays 0.
                            Toast.makeText(getActivity(), getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        rootView.findViewById(R.id.rate_award_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The score is the RatingBar's float value and the comment is the raw field text.
                // Each click sends a new request, so repeated clicks send repeated requests.
                client.sendCommentAndRate(missionId, ratingBar.getRating(), comment.getText().toString(), null, new IRateAndCommentClient.SendCommentAndRateListener() {
                    @Override
                    public void onSuccess(JSONObject msg) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissing runs onDismiss, which notifies the page or the cube.
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailed(JSONObject msg) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog stays open after a failure, so the user can submit
                                // again.
                                Toast.makeText(getActivity(), getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        rootView.findViewById(R.id.rate_award_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends nothing, but onDismiss still reloads the page list and restores
                // the cube.
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * The client's callbacks may arrive on the HTTP thread; the dialog is touched on the main one,
     * and only while it is still attached.
     */
    private void runOnUi(final Runnable runnable) {
        // A detached fragment has no activity, so the callback is dropped rather than posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment can detach between posting and running, so attachment is
                    // checked again on the main thread.
                    if (isAdded()) {
                        runnable.run();
                    }
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This starts with the directly set cube. A mission page replaces it with its own cube,
        // even when that cube is null.
        ICubeFragment cube = iCubeFragment;
        if (iMissionPageFragment != null) {
            iMissionPageFragment.refreshList();
            cube = iMissionPageFragment.getICubeFragment();
        }
        // With neither listener set, closing only dismisses the dialog.
        if (cube != null) {
            cube.dismissDiaglog();
        }
    }
}
