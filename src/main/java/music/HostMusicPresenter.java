package music;

/**
 * What HostMusicHiltFragment asks of its fragment component: take the host's music page for member
 * injection. The component has it through MusicListInjector.
 */
public interface HostMusicPresenter {
    void attachView(HostMusicView hostMusicView);
}
