package compere;

import androidx.fragment.app.Fragment;

/**
 * The compere's page of the live room; the fragment component injects it through
 * music.LiveEvent.injectDecorateFragment.
 */
public class CompereFragment extends Fragment {
}
