package com.app.hero.ui.page.live.components;

import androidx.fragment.app.Fragment;

/**
 * The gift panel of the live room; the fragment component injects it through
 * gift.GiftPanelInjector.injectGiftPanel.
 */
public class GiftPanel extends Fragment {
}
