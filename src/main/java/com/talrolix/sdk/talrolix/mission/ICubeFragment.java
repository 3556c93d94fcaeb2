package com.talrolix.sdk.talrolix.mission;

/**
 * The dialog that hosts a mission page (CubeFragment, or a web page): told when a dialog opened
 * over it, such as the rating dialog, has closed, so that it can restore itself.
 */
public interface ICubeFragment {
    void dismissDiaglog();
}
