/*
 * Common surface of the floating tip views: a login tip, a normal message tip and their removal.
 * An implementation calls ITipShow.tipShowCallback() once its animation has ended.
 */
package com.talrolix.sdk.view;

public interface IFloatingNotifyView {

    void showLoginMessage(String msg, ITipShow iTipShow);

    void showNormalMessage(String msg, ITipShow iTipShow);

    void destroyViews();

    interface ITipShow {
        void tipShowCallback();
    }
}
