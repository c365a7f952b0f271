package songmenu;

import android.app.Activity;

import com.app.hero.ui.player.kt.PriviNixDownloadActivity;

import app.chorus.download.ChorusDownloader;
import app.chorus.download.DownloadManager;
import app.chorus.download.SongActionListener;
import app.chorus.download.UserSession;
import app.gift2.SongInfo;
import app.live.LiveManager;
import chorus.ChorusItem;
import chorus.ChorusItem2;

/** The song list's actions on a song that needs its files first, such as a chorus not yet downloaded. */
public class SongMenuDialog {
    private final Activity activity;
    private SongActionListener listener;

    public SongMenuDialog(Activity activity) {
        this.activity = activity;
    }

    /** Hears the download progress of what this menu starts. */
    public void setListener(SongActionListener listener) {
        this.listener = listener;
    }

    /** Opens the download screen of the chorus so it can be sung once its files are there. */
    public void startChorusDownload(ChorusItem2 item) {
        if (listener != null) {
            DownloadManager.getInstance().addListener(listener);
        }
        PriviNixDownloadActivity.Launcher.launchWithSongInfo(item, activity);
    }

    /**
     * Adds the chorus to the live room's song list to be sung as its second singer; a chorus whose
     * files are not on the device yet opens its download screen instead.
     */
    public void addSong(ChorusItem2 chorus) {
        if (chorus == null) {
            return;
        }
        ChorusItem downloaded = ChorusDownloader.getInstance().verifyDownloaded(chorus.songId)
                ? ChorusDownloader.getInstance().getDownloaded(chorus.songId) : null;
        if (downloaded == null || !LiveManager.getInstance().canPlay(downloaded)) {
            startChorusDownload(chorus);
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        SongInfo songInfo = new SongInfo(downloaded.getSongId(), downloaded.getSongName(), null,
                UserSession.getInstance().getUserNickname(userId), UserSession.getInstance().getUserHeader(userId),
                downloaded.getSongType(), downloaded.getSongFlag(), null, 1, downloaded.getCoverUrl(),
                downloaded.getArtist(), downloaded.getUploadKey());
        LiveManager.getInstance().addSong(activity, songInfo);
    }
}
