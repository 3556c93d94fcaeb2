/*
 * Internal control surface for the floating overlay menu: attaching and detaching it, following
 * activity resume, pause and orientation, refreshing, showing or hiding its button, and setting
 * red-dot badges on the menu button and on each menu item.
 */
package com.talrolix.sdk;

import java.util.List;

interface ISystemOverlayMenu {

    void onActivityResume();

    void onActivityPause();

     void setOrientation(int orientation);

    void attachMenu();

    void detachMenu();

    void refreshButton();

    // 设置小红点状态
    void setRedSpotNotice(boolean isShowNoticeInRightMenu, List<Boolean> isShowNoticeInSubMenuList);

    void showMenuButton();

    void hideMenuButton();
}
