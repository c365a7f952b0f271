package com.app.hero.ui.live;

/**
 * The generated component is cast to this interface when JsBridgeHandler injects
 * LiveRoomPrivinixActivity.
 */
public interface LiveRoomPrivinixInjector {
    void injectLiveRoomPrivinixActivity(LiveRoomPrivinixActivity activity);
}
