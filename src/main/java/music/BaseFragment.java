package music;

import androidx.fragment.app.Fragment;

import app.ids.AppContext;

/**
 * A page of the host's music screen. inject() is the hook that Hilt bases (HostMusicHiltFragment)
 * override and call on attach to hand the page to the fragment component.
 */
public class BaseFragment extends Fragment {

    /** The kinds of page the host's music screen shows. */
    public static final class Category {
        private Category() {
        }

        /** One tab: its title's string resource, which also names its page's kind ("class"). */
        public static final class TabItem {
            private final int type;

            public TabItem(int type) {
                this.type = type;
            }

            public int getType() {
                return type;
            }

            public String getTitle() {
                return AppContext.INSTANCE.getContext().getString(type);
            }
        }
    }

    /** Sets the members the fragment component provides; a plain page takes none. */
    protected void inject() {
    }
}
