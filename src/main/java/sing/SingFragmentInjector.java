package sing;

import com.app.hero.ui.page.live.singContent.LiveSingContentBaseFragment;

/** The fragment component is cast to this interface to inject the sing content fragments. */
public interface SingFragmentInjector {
    void injectLiveSingContentBaseFragment(LiveSingContentBaseFragment liveSingContentBaseFragment);
}
