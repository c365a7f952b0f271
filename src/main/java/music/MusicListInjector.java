package music;

/** The fragment component is cast to this interface to inject the host's music view. */
public interface MusicListInjector extends HostMusicPresenter {
    void injectHostMusicView(HostMusicView hostMusicView);

    @Override
    default void attachView(HostMusicView hostMusicView) {
        injectHostMusicView(hostMusicView);
    }
}
