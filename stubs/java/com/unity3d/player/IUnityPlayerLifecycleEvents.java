/*
 * Stand-in for the Unity engine's lifecycle listener interface (the engine can't be had here).
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
