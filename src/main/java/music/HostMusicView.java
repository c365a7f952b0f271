package music;

/**
 * The host's music page as its injector sees it: HostMusicHiltFragment hands itself over under this
 * type, and MusicListInjector.injectHostMusicView takes it.
 */
public interface HostMusicView {
}
