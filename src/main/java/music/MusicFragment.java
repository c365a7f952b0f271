package music;

import androidx.fragment.app.Fragment;

/**
 * A music page of the live room; the fragment component injects it through
 * MusicFragmentInjector.injectMusicFragment.
 */
public class MusicFragment extends Fragment {
}
