/*
 * Callback pair for link-mic opening and closing, each receiving a cover image.
 */
package com.app.hero.ui.live;

import app.gift2.ImageSpec;

public interface LinkMicrophoneCallback {
    void onLinkMicOpened(ImageSpec coverImage);
    void onLinkMicClosed(ImageSpec coverImage);
}
