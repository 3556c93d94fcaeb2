/*
 * Emoticon page of the chat panel: pages of emoji grids; a tap puts the emoji into the edit text.
 */
package com.talrolix.sdk.chatui.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.adapter.EmotionPagerAdapter;
import com.talrolix.sdk.chatui.util.GlobalOnItemClickManagerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatEmotionFragment extends Fragment {
    /**
     * With 21 items per page and 7 columns, each grid is three rows.
     */
    private static final int PAGE_SIZE = 21;
    /**
     * Each entry is a Unicode code point that becomes one emoji string in onCreateView; 42 entries
     * make exactly two full pages.
     */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F607, 0x1F609, 0x1F60A,
            0x1F60B, 0x1F60C, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F610, 0x1F612, 0x1F613, 0x1F614, 0x1F616,
            0x1F618, 0x1F61A, 0x1F61C, 0x1F61D, 0x1F61E, 0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F624,
            0x1F625, 0x1F628, 0x1F629, 0x1F62A, 0x1F62B, 0x1F62D, 0x1F630, 0x1F631, 0x1F632, 0x1F633,
            0x1F44D, 0x1F44E
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_emotion, container, false);
        ViewPager pager = view.findViewById(R.id.emotion_pager);
        List<String> all = new ArrayList<>();
        // Character.toChars gives the surrogate pair for code points above the Basic Multilingual
        // Plane, so each string is one emoji.
        for (int code : EMOJI) {
            all.add(new String(Character.toChars(code)));
        }
        List<GridView> grids = new ArrayList<>();
        // Each pass takes the next PAGE_SIZE items; for 42 items, i = 0 gives subList(0, 21) and i
        // = 21 gives subList(21, 42), and Math.min cuts a short last page.
        for (int i = 0; i < all.size(); i += PAGE_SIZE) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(7);
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_chat_emotion,
                    new ArrayList<>(all.subList(i, Math.min(i + PAGE_SIZE, all.size())))));
            // Every page shares the singleton's listener, so a tap inserts into whichever EditText
            // was attached last.
            grid.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance(getContext()).getOnItemClickListener());
            grids.add(grid);
        }
        // Each GridView becomes one page of the pager, in order.
        pager.setAdapter(new EmotionPagerAdapter(grids));
        return view;
    }
}
