package gift;

import com.app.hero.ui.page.live.components.GiftPanel;

/** The fragment component is cast to this interface to inject the gift panel. */
public interface GiftPanelInjector {
    void injectGiftPanel(GiftPanel giftPanel);
}
