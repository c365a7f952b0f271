package gift3;

import androidx.fragment.app.DialogFragment;

/**
 * The live room's gift dialog; the fragment component injects it through
 * gift.GiftRecordInjector.injectGiftDialogFragment.
 */
public class GiftDialogFragment extends DialogFragment {
}
