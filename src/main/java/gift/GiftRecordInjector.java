package gift;

import gift3.GiftDialogFragment;

/** The fragment component is cast to this interface to inject the gift dialog. */
public interface GiftRecordInjector {
    void injectGiftDialogFragment(GiftDialogFragment giftDialogFragment);
}
