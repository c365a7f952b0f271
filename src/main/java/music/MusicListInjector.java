package music;

/** The fragment component is cast to this interface to inject the host's music view. */
public interface MusicListInjector {
    void injectHostMusicView(HostMusicView hostMusicView);
}
