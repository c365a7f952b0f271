package gift;

import gift3.LiveGiftFragment;

/** The fragment component is cast to this interface to inject the live room's gift list. */
public interface GiftListInjector {
    void injectLiveGiftFragment(LiveGiftFragment liveGiftFragment);
}
