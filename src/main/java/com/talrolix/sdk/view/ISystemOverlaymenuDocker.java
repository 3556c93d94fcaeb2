/*
 * The dock shown while the floating menu button is dragged: it is fed every touch event of the
 * button while the menu is closed and can be hidden from outside.
 */
package com.talrolix.sdk.view;

import android.view.MotionEvent;
import android.view.View;

public interface ISystemOverlaymenuDocker {

    void onFloatmenuTouchEvent(View view, MotionEvent event);

    void hideDocker();
}
