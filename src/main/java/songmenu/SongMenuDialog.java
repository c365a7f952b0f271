package songmenu;

import android.app.Activity;

import com.app.hero.ui.player.kt.PriviNixDownloadActivity;

import app.chorus.download.DownloadManager;
import app.chorus.download.SongActionListener;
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
}
