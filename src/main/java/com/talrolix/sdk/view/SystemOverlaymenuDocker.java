/*
 * A translucent strip along the bottom of the host window that appears while the floating menu
 * button is being dragged and goes away when the finger is lifted or hideDocker is called. It is
 * added through the WindowManager of the context it was built with (the host activity).
 */
package com.talrolix.sdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talrolix.sdk.R;

public class SystemOverlaymenuDocker implements ISystemOverlaymenuDocker {

    private Context context;
    private View dockerView;

    private SystemOverlaymenuDocker(Context context) {
        this.context = context;
    }

    @Override
    public void onFloatmenuTouchEvent(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                showDocker();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideDocker();
                break;
            default:
                break;
        }
    }

    private void showDocker() {
        if (dockerView != null || context == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = context.getResources().getDimensionPixelSize(R.dimen.action_button_size);
        dockerView = new View(context);
        dockerView.setBackgroundResource(R.color.black_20);
        getWindowManager().addView(dockerView, params);
    }

    @Override
    public void hideDocker() {
        if (dockerView == null) {
            return;
        }
        getWindowManager().removeView(dockerView);
        dockerView = null;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ISystemOverlaymenuDocker build() {
            return new SystemOverlaymenuDocker(context);
        }
    }
}
