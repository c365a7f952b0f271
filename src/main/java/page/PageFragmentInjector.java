package page;

import music.BaseFragment;

/** The fragment component is cast to this interface to inject a music tab page. */
public interface PageFragmentInjector {
    void injectBaseFragment(BaseFragment baseFragment);
}
