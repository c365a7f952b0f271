package music;

import androidx.fragment.app.Fragment;

/**
 * A page of the host's music screen. inject() is the hook that Hilt bases (HostMusicHiltFragment)
 * override and call on attach to hand the page to the fragment component.
 */
public class BaseFragment extends Fragment {

    /** Sets the members the fragment component provides; a plain page takes none. */
    protected void inject() {
    }
}
