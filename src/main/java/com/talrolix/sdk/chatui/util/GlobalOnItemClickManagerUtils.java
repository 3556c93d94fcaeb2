/*
 * Puts the emoticon tapped in ChatEmotionFragment into the chat's edit text.
 */
package com.talrolix.sdk.chatui.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

public class GlobalOnItemClickManagerUtils {
    /**
     * A single instance is shared by every emotion page and the chat's input field.
     */
    private static GlobalOnItemClickManagerUtils instance;
    private EditText editText;

    /**
     * The context argument is not used; every call returns the same instance.
     */
    public static synchronized GlobalOnItemClickManagerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalOnItemClickManagerUtils();
        }
        return instance;
    }

    /**
     * Must be called with the chat's EditText before taps can insert anything; a later call
     * replaces the target.
     */
    public void attachToEditText(EditText editText) {
        this.editText = editText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before attachToEditText are ignored.
                if (editText == null) {
                    return;
                }
                // The grid item is the emoji string from ChatEmotionFragment's adapter.
                String emotion = String.valueOf(parent.getItemAtPosition(position));
                // getSelectionStart returns -1 when the field has no cursor, so it is clamped to 0
                // and the emoji goes at the front.
                int start = Math.max(editText.getSelectionStart(), 0);
                // The emoji goes in at the selection start and selected text is not replaced.
                editText.getText().insert(start, emotion);
            }
        };
    }
}
