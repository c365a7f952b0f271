package music;

/** The fragment component is cast to this interface to inject a MusicFragment. */
public interface MusicFragmentInjector {
    void injectMusicFragment(MusicFragment musicFragment);
}
