package gift3;

import androidx.fragment.app.Fragment;

/**
 * The live room's gift list page; the fragment component injects it through
 * gift.GiftListInjector.injectLiveGiftFragment.
 */
public class LiveGiftFragment extends Fragment {
}
