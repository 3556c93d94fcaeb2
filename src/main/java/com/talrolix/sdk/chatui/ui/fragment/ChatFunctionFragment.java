/*
 * Function page of the chat panel: the album button asks the chat screen to open the picker.
 */
package com.talrolix.sdk.chatui.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.enity.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class ChatFunctionFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_function, container, false);
        // The layout must contain a view with id chat_function_photo.
        view.findViewById(R.id.chat_function_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 0 and the hosting activity travel in the event; a subscriber elsewhere acts
                // on it, so the tap does nothing if none is registered.
                EventBus.getDefault().post(new MessageEvent(0, getActivity()));
            }
        });
        return view;
    }
}
