/*
 * Wires the chat's input bar: the send button posts the typed text as a MessageInfo on EventBus,
 * the emotion and picture buttons open the panel at its emoticon or function page, the voice
 * button swaps the text field for the voice label, and back closes an open panel first.
 */
package com.talrolix.sdk.chatui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrolix.sdk.chatui.enity.MessageInfo;
import com.talrolix.sdk.chatui.ui.activity.ChatHistoryActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * Built in chain form with with(), the bind and set calls, then build; editText, voiceText,
 * emotionLayout and viewPager must all be set before their buttons are used, or the listeners
 * throw.
 */
public class EmotionInputDetectorNew {
    private Activity activity;
    private InputMethodManager inputManager;
    private View emotionLayout;
    private ViewPager viewPager;
    private EditText editText;
    private TextView voiceText;

    private EmotionInputDetectorNew() {
    }

    /**
     * The private constructor makes with the only way to get an instance.
     */
    public static EmotionInputDetectorNew with(Activity activity) {
        EmotionInputDetectorNew detector = new EmotionInputDetectorNew();
        detector.activity = activity;
        detector.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return detector;
    }

    public EmotionInputDetectorNew setEmotionView(View emotionView) {
        this.emotionLayout = emotionView;
        return this;
    }

    public EmotionInputDetectorNew setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public EmotionInputDetectorNew bindToContent(View contentView) {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any press on the message area closes the panel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideEmotionLayout();
                }
                // Returning false lets the touch reach the view as usual, so scrolling still
                // works.
                return false;
            }
        });
        return this;
    }

    public EmotionInputDetectorNew bindToEditText(EditText editText) {
        this.editText = editText;
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closing on release lets the tap still focus the field and raise the keyboard in
                // place of the panel.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideEmotionLayout();
                }
                return false;
            }
        });
        return this;
    }

    public EmotionInputDetectorNew bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is the emoticon page.
                togglePanel(0);
            }
        });
        return this;
    }

    public EmotionInputDetectorNew bindToSendButtonPic(View sendButtonPic) {
        sendButtonPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the function page.
                togglePanel(1);
            }
        });
        return this;
    }

    public EmotionInputDetectorNew bindToSendButtonHistory(View sendButtonHistory) {
        sendButtonHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ChatHistoryActivity.class));
            }
        });
        return this;
    }

    public EmotionInputDetectorNew bindToSendButton(View sendButton) {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Text of only whitespace is not sent, but sent text keeps its spaces.
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setContent(text);
                messageInfo.setFileType("text");
                // Message type 1 and a fresh random id are set here; the EventBus subscriber that
                // sends it lives elsewhere.
                messageInfo.setMsgType(1);
                messageInfo.setMsgId(UUID.randomUUID().toString());
                EventBus.getDefault().post(messageInfo);
                // The field is cleared only after a post, so an empty tap leaves it unchanged.
                editText.setText("");
            }
        });
        return this;
    }

    public EmotionInputDetectorNew bindToVoiceButton(View voiceButton) {
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmotionLayout();
                // The label's visibility decides the direction: if it is hidden the voice label
                // shows and the text field hides, and the next tap swaps them back.
                boolean showVoice = voiceText.getVisibility() != View.VISIBLE;
                voiceText.setVisibility(showVoice ? View.VISIBLE : View.GONE);
                editText.setVisibility(showVoice ? View.GONE : View.VISIBLE);
                if (showVoice) {
                    // The keyboard is hidden only when switching to voice.
                    hideSoftInput();
                }
            }
        });
        return this;
    }

    public EmotionInputDetectorNew bindToVoiceText(TextView voiceText) {
        this.voiceText = voiceText;
        return this;
    }

    public EmotionInputDetectorNew build() {
        // Adjust-resize shrinks the window above the keyboard, so the input bar stays visible.
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        return this;
    }

    /**
     * Closes an open panel and reports that the back press was used for it.
     */
    public boolean interceptBackPress() {
        // isShown is also false when an ancestor is hidden.
        if (emotionLayout.isShown()) {
            hideEmotionLayout();
            return true;
        }
        return false;
    }

    public void hideSoftInput() {
        if (editText != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void togglePanel(int page) {
        // Tapping the button of the page already showing closes the panel; tapping the other
        // button just switches pages, for example from page 0 to page 1.
        if (emotionLayout.isShown() && viewPager.getCurrentItem() == page) {
            hideEmotionLayout();
            return;
        }
        // The keyboard is hidden first so it and the panel are not open at once.
        hideSoftInput();
        viewPager.setCurrentItem(page);
        emotionLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmotionLayout() {
        // GONE instead of INVISIBLE, so the panel gives its space back to the layout.
        emotionLayout.setVisibility(View.GONE);
    }
}
