/*
 * Base dialog fragment that applies one dialog style, keeps the dialog open when the user touches
 * outside it, and lets subclasses remove themselves in a transaction pushed on the back stack.
 */
package com.talrolix.sdk.talrolix.mission.base;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrolix.sdk.R;

public class BaseDialogFragment extends DialogFragment {
    protected void closeFragment() {
        FragmentTransaction s = getFragmentManager().beginTransaction();
        s.remove(this);
        s.addToBackStack(null);
        s.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.fragmentDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCanceledOnTouchOutside(false);
    }
}
