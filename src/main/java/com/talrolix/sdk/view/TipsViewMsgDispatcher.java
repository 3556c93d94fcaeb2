/*
 * Queues normal tip messages and shows them one after the other with FloatingTipsViewNew: the next
 * one starts when the previous tip has flown into the menu button and removed itself. Messages may
 * be added from any thread; the tips run on the main thread.
 */
package com.talrolix.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrolix.sdk.uitl.CrzyLog;

import java.util.LinkedList;

public class TipsViewMsgDispatcher {

    private static final String TAG = "TipsViewMsgDispatcher";
    private Context context;
    private final LinkedList<String> normalMessages = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isShowing = false;
    private boolean disposed = false;

    public TipsViewMsgDispatcher(Context context) {
        this.context = context;
    }

    public void addNormalMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                normalMessages.add(message);
                showNext();
            }
        });
    }

    private void showNext() {
        if (isShowing || disposed || normalMessages.isEmpty()) {
            return;
        }
        String message = normalMessages.poll();
        CrzyLog.d(TAG, "show " + message);
        isShowing = true;
        IFloatingNotifyView tipsView = new FloatingTipsViewNew.Builder(context).build();
        tipsView.showNormalMessage(message, new IFloatingNotifyView.ITipShow() {
            @Override
            public void tipShowCallback() {
                isShowing = false;
                showNext();
            }
        });
    }

    /**
     * Drops the waiting messages; a tip already on screen finishes by itself.
     */
    public void dispose() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                disposed = true;
                normalMessages.clear();
            }
        });
    }
}
