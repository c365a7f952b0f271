/*
 * Drives one song row in a list. bind stores the row's views and song, and refreshButton draws
 * them from the song's price and download state. Clicks either offer a sing-or-chorus choice that
 * adds the song to a live room, or open a download page; the owner flag decides which. Download
 * callbacks may arrive on any thread; they update the song and post numbered messages to
 * uiHandler, which changes the views on the main thread. bind must run before refreshButton or
 * downloadSong, because those use the stored views and song without null checks.
 */
package app.chorus.download;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.DialogManager;
import app.util.MessageHelper;
import app.util.SecureFileUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.gift2.SongInfo;
import app.live.LiveManager;
import app.network.UrlConfig;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.player.kt.PriviNixDownloadActivity;

import java.util.ArrayList;

import image.ImageLoader2;
import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;
import menu.MenuItem;
import model.Song;

public class SongItemView implements ItemSelectListener {
    private final int stateA = 3;
    private final int stateB = 4;
    private final int stateC = 1;
    private final int stateD = 2;
    private final int stateE = 3;
    private final int stateF = 4;
    private Activity activity = null;
    private SongPayListener songHolder = null;
    private Button actionButton;
    private RoundProgressBar progressBar;
    private ImageView statusIcon;
    private Song song;
    private View itemView;
    /**
     * Set from the constructor's isComplete flag. True routes clicks to the sing/chorus choice and
     * live-room adding; false routes them to the download page. Only true shows download progress.
     */
    private boolean isOwner = false;
    /**
     * Last value from onDownloadUpdate. uiHandler reads it while handling message 1, so the bar
     * shows the newest progress, not the value current when the message was sent.
     */
    private int progress = 0;

    public SongItemView(SongPayListener songHolder, Activity activity, boolean isComplete) {
        this.activity = activity;
        this.isOwner = isComplete;
        this.songHolder = songHolder;
    }

    /**
     * When LiveManager allows the song, adding waits for confirmation in the feature dialog, then
     * sends a SongInfo built from the song and the current user's name and icon. modeValue is 0
     * from the sing choice and 1 from chorus. Otherwise the song's download is cancelled and its
     * row reset to state 0.
     */
    private void addSong(final Song song, final int modeValue) {

        if (LiveManager.getInstance().canPlay(song)) {
            DialogManager.showFeatureDialog(DialogManager.Feature.KLive_AddSong, (dialog, which) -> {
                String remark = "";
                // Only type -1 songs pass their remark, and only when it is non-blank; all others
                // send an empty remark.
                if (song.getType() == -1 && song.remark != null && song.remark.trim().length() > 0) {
                    remark = song.remark;
                }
                LiveManager.getInstance().addSong(activity, new SongInfo(song.getSongId(), song.getName(),
                        song.getAlbum(), UserSession.getInstance().getUserName(UserSession.getInstance().getCurrentUserId()),
                        UserSession.getInstance().getUserIcon(UserSession.getInstance().getCurrentUserId()), song.getType(), song.getDuration(), null, modeValue, song.getIconPath(), song.getArtist(), remark));
            });
        } else {
            DownloadManager.getInstance().cancelDownload(song.getSongId());
            song.setState(0);
            refreshButton();
        }
    }

    /**
     * Non-owner clicks go through DialogManager.checkAndRun before the download page opens in mode
     * 3.
     */
    private void onItemClicked(View v) {

        if (isOwner) {
            startChoice();
        } else {
            DialogManager.checkAndRun(activity, () -> startFromDialog());
        }

    }

    private void showSingOrChorusChoice() {
        // The menu only appears in a private room for type 0 or 4; otherwise the song is added as
        // sing, mode 0. Menu ids 1 and 2 come back through onItemSelected, because this object is
        // the menu's listener.
        if (LiveManager.getInstance().isPrivateRoom()
                && (song.getType() == 0 || song.getType() == 4)) {
            ArrayList<MenuItem> list = new ArrayList<MenuItem>();
            MenuItem item = new MenuItem(1, AppUtils.getStringRes(R.string.song_sing));
            list.add(item);
            MenuItem item2 = new MenuItem(2, AppUtils.getStringRes(R.string.live_chorus));
            list.add(item2);
            ActionMenu menu = new ActionMenu(activity, this);
            menu.setItems(list);
            menu.show();
        } else {
            addSong(song, 0);
        }
    }

    /**
     * The page opens only when SecureFileUtils.canUseSong allows this mode; otherwise nothing
     * happens and no message is shown.
     */
    private void openDownloadPage(int mode) {
        if (SecureFileUtils.canUseSong(song, null, mode))
            PriviNixDownloadActivity.Launcher.launchWithMode(mode, song, activity);
    }

    public void onDownloadPaused(Song song) {
        // Matching is by song id, so a different Song object with the same id still updates this
        // row. The state is set here directly, but the views change on the main thread through
        // message 2, whose arg1 says whether the song has an icon.
        if (this.song != null && song != null
                && this.song.getSongId().equals(song.getSongId())) {
            this.song.setState(3);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = (song.hasIcon()) ? 1 : 0;
            uiHandler.sendMessage(msg);
        }
    }

    public void onDownloadCancelled(Song song) {
        if (this.song != null && song != null
                && this.song.getSongId().equals(song.getSongId())) {
            // Message 3 hides the button and shows a stopped progress bar; the song's state is not
            // changed here.
            uiHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onItemSelected(int id) {
        // Ids 1 and 2 are the menu items built in showSingOrChorusChoice: owners add the song to
        // the live room, others open the download page in mode 3 or 6. Case 4 falls into default,
        // which only breaks, so the missing break changes nothing.
        switch (id) {
            case 1:
                if (isOwner) {
                    addSong(song, 0);
                } else {
                    openDownloadPage(3);
                }
                break;
            case 2:
                if (isOwner) {
                    addSong(song, 1);
                } else {
                    openDownloadPage(6);
                }
                break;
            case 3:
                removeSong();
                break;
            case 4:
                downloadSong();
            default:
                break;
        }
    }

    public void bind(ImageView coverImage, TextView titleText,
                                   TextView artistText, ImageView mvTag, View v, Button actionButton,
                                   RoundProgressBar progressBar, ImageView statusIcon, Song song) {
        // If any argument is null the call returns before touching any field, so the previous
        // binding stays. Otherwise the views and song are kept for later callbacks, which is why
        // bind must run before refreshButton.
        if (coverImage == null || titleText == null || artistText == null || mvTag == null
                || v == null || actionButton == null || progressBar == null || statusIcon == null
                || song == null) {
            return;
        }
        this.itemView = v;
        this.actionButton = actionButton;
        this.progressBar = progressBar;
        this.statusIcon = statusIcon;
        this.song = song;
        // The cover comes from iconUrl plus the song's icon path, with a local cache path and a
        // default drawable.
        ImageLoader2.loadImage(coverImage, UrlConfig.getInstance().iconUrl + song.getIconPath(), DataCache.instance.getPrefixPath(song.getIconFile()), R.drawable.song_default_icon);
        titleText.setText(song.getName());
        artistText.setText(song.getArtist());
        // Type 1 shows the net tag and type 2 the chorus tag; other types hide it.
        if (song.getType() == 1) {
            mvTag.setVisibility(View.VISIBLE);
            mvTag.setImageResource(R.drawable.song_net);
        } else if (song.getType() == 2) {

            mvTag.setVisibility(View.VISIBLE);
            mvTag.setImageResource(R.drawable.song_chorus);
        } else {
            mvTag.setVisibility(View.GONE);
        }
        refreshButton();
    }

    /**
     * Removes the song.
     */
    public void removeSong() {
        // Does nothing while the manager reports the song as busy; otherwise it drops the
        // downloaded copy and resets the row to state 0.
        DownloadManager download = DownloadManager.getInstance();
        if (download.isBusy(song.getSongId())) return;
        download.removeDownloaded(song.getSongId());
        song.setState(0);
        refreshButton();
    }

    /**
     * Updates the state of the bound song.
     *
     * @param songId the song id
     * @param state  the new state
     */
    public void onDownloadProgress(String songId, int state) {
        // This sets the state, not a progress value. The view update goes through message 4, so
        // refreshButton runs on the main thread even when this is called from another thread.
        if (songId != null && song != null
                && songId.equals(song.getSongId())) {
            song.setState(state);
            uiHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Download song.
     */
    public void downloadSong() {
        // Returns silently when storage is not available.
        if (!DataCache.instance.checkStorageAvailable()) return;

        if (song == null) {
            MessageHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
        } else {
            // addDownload is posted to run later on the main thread. The state is set to 1 and the
            // row redrawn first, so the row shows downloading before the manager has the song.
            uiHandler.post(new Runnable() {
                public void run() {
                    DownloadManager.getInstance().addDownload(song);
                }
            });
            song.setState(1);
            refreshButton();
        }
    }

    public void onStateChanged() {
    }

    /**
     * Refresh button.
     */
    public void refreshButton() {
        // A price of "0" after trimming, or bypassed payment, treats the song as free and draws it
        // by state. Any other price draws the fee style and routes clicks to onFeeItemClicked.
        // getPrice must not return null, and bind must have set the views.
        if (song.getPrice().trim().equals("0") || PaymentManager2.isBypassPay()) {
            int state = song.getState();
            // State 3 draws the sing button and 0 the download button; 1 and 2 draw a running or
            // stopped progress bar, for owners only. Any other state, and states 1 and 2 for
            // non-owners, leave the views as they were.
            switch (state) {
                case 3: {
                    actionButton.setVisibility(View.VISIBLE);
                    if (song.hasIcon()) {
                        statusIcon.setVisibility(View.VISIBLE);
                    } else {
                        statusIcon.setVisibility(View.INVISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                    actionButton.setText(AppUtils.getStringRes(R.string.song));
                    actionButton.setBackgroundResource(R.drawable.song_sing_bg);
                    actionButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
                    break;
                }
                case 0: {
                    actionButton.setVisibility(View.VISIBLE);
                    if (song.hasIcon()) {
                        statusIcon.setVisibility(View.VISIBLE);
                    } else {
                        statusIcon.setVisibility(View.INVISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                    // Types 1 and -1 label the button with the caching text, other types with the
                    // download text.
                    if (song.getType() == 1 || song.getType() == -1) {
                        actionButton.setText(AppUtils.getStringRes(R.string.caching_str));
                    } else {
                        actionButton.setText(AppUtils.getStringRes(R.string.download_str));
                    }
                    actionButton.setBackgroundResource(R.drawable.song_down_bg);
                    actionButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
                    break;
                }
                case 1: {// downloading
                    if (isOwner) {
                        statusIcon.setVisibility(View.INVISIBLE);
                        actionButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.startDowning();
                        // Progress is read from DownloadManager, not from the progress field, so a
                        // redraw shows the manager's current value.
                        progressBar.setProgress(DownloadManager.getInstance().getProgress(song.getSongId()));
                    }
                    break;
                }
                case 2: {// paused
                    if (isOwner) {
                        statusIcon.setVisibility(View.INVISIBLE);
                        actionButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.stopDowning();
                    }
                    break;
                }
            }
            // The click listener is replaced on every refresh, so a song that switches between
            // free and fee gets the matching handler.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClicked(v);
                }
            });
        } else {
            actionButton.setText(AppUtils.getStringRes(R.string.download_str));
            actionButton.setBackgroundResource(R.drawable.song_fee_bg);
            actionButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
            statusIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onFeeItemClicked(v);
                }
            });
        }
    }

    /**
     * On download update.
     *
     * @param song      the song being downloaded
     * @param progress1 the download progress
     */
    public void onDownloadUpdate(Song song, int progress1) {
        // Only owners record progress. The value is kept both in the field that uiHandler reads
        // and on the song itself.
        if (this.song != null && song != null
                && this.song.getSongId().equals(song.getSongId())) {
            if (isOwner) {
                progress = progress1;
                if (this.song != null) {
                    this.song.setProgress(progress1);
                }
                Message msg = uiHandler.obtainMessage(1, song.getType());
                uiHandler.sendMessage(msg);
            }
        }
    }

    private void startFromDialog() {
        openDownloadPage(3);
    }

    private void startPlayback() {
        onStateChanged();
    }

    private void onFeeItemClicked(View v) {
        DialogManager.checkAndRun(activity, () -> startPlayback());
    }

    private void startChoice() {
        showSingOrChorusChoice();
    }

    /**
     * Every view change triggered by a download callback runs here on the main thread. Each view
     * is null-checked because a message may arrive before bind has stored it. Case 2 draws the
     * same look as refreshButton's state 3, case 3 a stopped progress bar, and case 4 a full
     * refresh.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (actionButton != null) {
                        actionButton.setVisibility(View.GONE);
                    }
                    if (statusIcon != null) {
                        statusIcon.setVisibility(View.INVISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Uses the progress field as it is when the message is handled.
                        progressBar.setProgress(progress);
                    }
                    break;
                case 2:
                    if (actionButton != null) {
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(AppUtils.getStringRes(R.string.song));
                        actionButton.setBackgroundResource(R.drawable.song_sing_bg);
                        actionButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
                    }
                    if (statusIcon != null) {
                        if (msg.arg1 == 1) {
                            statusIcon.setVisibility(View.VISIBLE);
                        } else {
                            statusIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (statusIcon != null) {
                        statusIcon.setVisibility(View.INVISIBLE);
                    }
                    if (actionButton != null) {
                        actionButton.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.stopDowning();
                    }
                    break;
                case 4:
                    refreshButton();
                    break;
            }
        }
    };
}
