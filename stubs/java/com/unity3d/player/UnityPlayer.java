/*
 * Stand-in for the Unity engine's player view (the engine can't be had here). It takes the
 * lifecycle and input calls of the host activity, and UnitySendMessage prints each message to
 * the game's scripts as "object.method: message" and keeps it in order for the start and tests.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static final List<String> messages = new ArrayList<>();
    private final IUnityPlayerLifecycleEvents events;
    private boolean running;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        this.events = events;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static synchronized void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + ": " + message;
        System.out.println(line);
        messages.add(line);
    }

    public void destroy() {
        running = false;
        events.onUnityPlayerQuitted();
    }

    public void newIntent(Intent intent) {
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void lowMemory() {
    }

    public boolean injectEvent(InputEvent event) {
        return running;
    }
}
