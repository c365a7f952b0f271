/*
 * Binds song list rows and later updates them by tag. Each bound row's button, progress bar and
 * VIP icon are tagged with the songId plus a fixed suffix. updateProgress, showSingReady and
 * showCaching post a message to a main-looper handler, which finds those views under rootView with
 * findViewWithTag and restyles them. Row clicks go through DialogManager dialogs or checks to
 * SongListListener callbacks. showDownloadDialog caches the position that onItemSelected later
 * uses.
 */
package app.chorus.download;

import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;
import listener.SongListListener;
import app.live.LiveManager;
import model.LocalSong2;
import menu.MenuItem;
import model.Song;
import app.payment.PaymentManager2;
import app.util.DialogManager;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.RoundProgressBar;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Encapsulates the tag-based UI state synchronization for song list items.
 * Rows are found by their view tags and updated on the main thread.
 */
public class SongItemBinder implements ItemSelectListener {

    /** Menu action id for cancelling a download. */
    private final int menuCancelId;

    /** Menu action id for starting a download. */
    private final int menuStartId;

    /** Tag suffix of the download state button. */
    private final String downStateTag;

    /** Tag suffix of the progress bar. */
    private final String roundProgressTag;

    /** Tag suffix of the VIP icon. */
    private final String vipTag;

    /** Message code for progress updates. */
    private final int taskStateCount;

    /** Message code for the ready-to-sing state. */
    private final int downloadStateCount;

    /** Message code for the waiting state. */
    private final int playStateCount;

    /** Handler for UI message dispatch. */
    private Handler uiHandler;

    /** Indicates whether auction-style song actions are active. */
    private boolean auctionMode = false;

    /** Cached current list position. */
    private int currentPosition = 0;

    /** Host activity. */
    private Activity activity = null;

    /** Root view whose rows are managed. */
    private View rootView = null;

    /** Delegate receiving user actions from song items. */
    private SongListListener songActionCallback = null;

    /** When set, song actions go through the live add-song dialog. */
    private boolean loggedIn = false;

    /**
     * The two booleans control how rows behave. isLoggedIn gates the live add-song dialog and all
     * progress display, and isAuctionMode switches the ready-to-sing label to the auction text.
     */
    public SongItemBinder(View view, SongListListener songActionCallback, Activity activity, boolean isLoggedIn, boolean isAuctionMode) {
        menuCancelId = 1;
        menuStartId = 2;
        downStateTag = "down_state_tag";
        roundProgressTag = "round_progress_tag";
        vipTag = "vip_tag";
        taskStateCount = 1;
        downloadStateCount = 2;
        playStateCount = 3;

        // These defaults are overwritten at the end of the constructor. The handler reads rootView
        // and auctionMode only when a message is handled, so it uses the values assigned below.
        auctionMode = false;
        currentPosition = 0;
        this.activity = null;
        rootView = null;
        this.songActionCallback = null;
        loggedIn = false;

        // The handler is bound to the main looper, so messages sent from any thread restyle views
        // on the UI thread. Visibility codes are Android's 0 VISIBLE, 4 INVISIBLE and 8 GONE.
        uiHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                String tag = (String) message.obj;
                // These tag suffixes must equal the ones set in bindSongItem and bindLiveSongItem.
                // A row whose tags were cleared or reassigned to another songId is not found, and
                // the null checks below then skip it.
                RoundProgressBar roundProgressBar = (RoundProgressBar) rootView.findViewWithTag(tag + "round_progress_tag");
                Button button = (Button) rootView.findViewWithTag(tag + "down_state_tag");
                ImageView imageView = (ImageView) rootView.findViewWithTag(tag + "vip_tag");
                int what = message.what;
                // Code 1 carries progress in arg1, code 2 means ready to sing with the VIP flag in
                // arg1, and code 3 means waiting. Any other code is ignored.
                if (what != taskStateCount) {
                    int stateDownloading = downloadStateCount;
                    if (what != stateDownloading) {
                        if (what != playStateCount) {
                            return;
                        }
                        if (imageView != null) {
                            imageView.setVisibility(4);
                        }
                        if (button != null) {
                            button.setVisibility(8);
                        }
                        if (roundProgressBar != null) {
                            roundProgressBar.setVisibility(0);
                            roundProgressBar.stopDowning();
                            return;
                        }
                        return;
                    } else {
                        if (button != null) {
                            button.setVisibility(0);
                            if (auctionMode) {
                                button.setText(ResourceTextHelper.getStringRes(R.string.auction_str));
                            } else {
                                button.setText(ResourceTextHelper.getStringRes(R.string.song));
                            }
                            button.setBackgroundResource(R.drawable.song_sing_bg);
                            button.setTextColor(ResourceTextHelper.getColorCompat(R.color.song_list_item_btn_white));
                        }
                        if (imageView != null) {
                            // showSingReady sends arg1 as 1 for a VIP song and 0 otherwise.
                            if (message.arg1 == 1) {
                                imageView.setVisibility(0);
                            } else {
                                imageView.setVisibility(4);
                            }
                        }
                        if (roundProgressBar != null) {
                            roundProgressBar.setVisibility(8);
                            return;
                        }
                        return;
                    }
                } else {
                    if (button != null) {
                        button.setVisibility(8);
                    }
                    if (imageView != null) {
                        imageView.setVisibility(4);
                    }
                    if (roundProgressBar != null) {
                        roundProgressBar.setVisibility(0);
                        roundProgressBar.setProgress(message.arg1);
                    }
                }
            }
        };

        rootView = view;
        this.songActionCallback = songActionCallback;
        this.activity = activity;
        auctionMode = isAuctionMode;
        loggedIn = isLoggedIn;
    }

    /**
     * When logged in, the add-song dialog's confirm callback routes to dispatchDownloadChoice
     * through onLiveConfirm. Otherwise DialogManager.runChecked wraps a plain item click. The log
     * line dereferences activity, so it must be non-null.
     */
    private void handleSongAction(int currentState, int position, Song songObj, View view) {
        Logger.kLog("ktv--->>>  activity" + activity.getClass());
        if (loggedIn) {
            DialogManager.showFeatureDialog(DialogManager.Feature.KLive_AddSong, (dialogInterface, which) -> onLiveConfirm(currentState, position, songObj, dialogInterface, which));
        } else {
            DialogManager.runChecked(this.activity, () -> onLoginCallback(position));
        }
    }

    /**
     * Caches position for onItemSelected, which receives the chosen menu id. The menu offers id 2
     * (start) and id 1 (cancel). A currentState of 1 or -1 picks the cache wording, matching the
     * caching label used for sourceType 1 or -1 in the bind methods.
     */
    private void showDownloadDialog(int currentState, int position) {
        currentPosition = position;
        ActionMenu menu = new ActionMenu(activity, this);
        ArrayList<MenuItem> actionList = new ArrayList<>();
        if (currentState == 1 || currentState == -1) {
            actionList.add(new MenuItem(2, ResourceTextHelper.getStringRes(R.string.start_cache)));
            actionList.add(new MenuItem(1, ResourceTextHelper.getStringRes(R.string.cancel_cache)));
        } else {
            actionList.add(new MenuItem(2, ResourceTextHelper.getStringRes(R.string.start_download_str)));
            actionList.add(new MenuItem(1, ResourceTextHelper.getStringRes(R.string.cancel_download_str)));
        }
        menu.setItems(actionList);
        menu.show();
    }

    /**
     * Callers pass the row's download state as actionId and its sourceType as currentState.
     * Example: a row in state 2 with sourceType 1 opens the menu with the cache labels. State 0
     * starts, 1 cancels, 3 opens the item, and any other value does nothing.
     */
    private void dispatchDownloadChoice(int actionId, int position, int currentState) {
        if (actionId == 0) {
            songActionCallback.startDownload(position);
            return;
        }
        if (actionId == 1) {
            songActionCallback.cancelDownload(position);
            return;
        }
        if (actionId != 2) {
            if (actionId != 3) {
                return;
            }
            songActionCallback.onItemClick(position);
        } else {
            showDownloadDialog(currentState, position);
        }
    }

    /**
     * Clicks pass the state captured at bind time, so a row whose download state changes keeps its
     * old click behaviour until it is bound again.
     */
    private void bindSongItem(View view, Button button, RoundProgressBar pbProgress, ImageView singIcon, LocalSong2 songObj, int position) {
        View tipView = view.findViewById(R.id.reward_tip_tv);
        if (tipView != null) {
            tipView.setVisibility(8);
        }
        // Tags let the handler find this row later by songId.
        button.setTag(songObj.songId + "down_state_tag");
        pbProgress.setTag(songObj.songId + "round_progress_tag");
        singIcon.setTag(songObj.songId + "vip_tag");
        int state = songObj.downloadState;
        if (state == 0) {
            button.setVisibility(0);
            if (songObj.vip) {
                singIcon.setVisibility(0);
            } else {
                singIcon.setVisibility(4);
            }
            pbProgress.setVisibility(8);
            int caching = songObj.sourceType;
            if (caching == 1 || caching == -1) {
                button.setText(ResourceTextHelper.getStringRes(R.string.caching_str));
            } else {
                button.setText(ResourceTextHelper.getStringRes(R.string.download_str));
            }
            button.setBackgroundResource(R.drawable.song_down_bg);
            button.setTextColor(ResourceTextHelper.getColorCompat(R.color.song_list_item_btn_black));
        } else if (state != 1) {
            if (state != 2) {
                if (state == 3) {
                    button.setVisibility(0);
                    if (songObj.vip) {
                        singIcon.setVisibility(0);
                    } else {
                        singIcon.setVisibility(4);
                    }
                    pbProgress.setVisibility(8);
                    button.setText(ResourceTextHelper.getStringRes(R.string.song));
                    button.setBackgroundResource(R.drawable.song_sing_bg);
                    button.setTextColor(ResourceTextHelper.getColorCompat(R.color.song_list_item_btn_white));
                }
            } else if (loggedIn) {
                singIcon.setVisibility(4);
                button.setVisibility(8);
                pbProgress.setVisibility(0);
                pbProgress.stopDowning();
            }
        } else if (loggedIn) {
            singIcon.setVisibility(4);
            button.setVisibility(8);
            pbProgress.setVisibility(0);
            pbProgress.startDowning();
            // The bar is seeded with the current DownloadManager progress so a rebound row does
            // not restart from zero.
            pbProgress.setProgress(DownloadManager.getInstance().getProgress(songObj.songId));
        }
        view.setOnClickListener(v -> onSongItemClick(state, position, songObj, v));
    }

    /**
     * Tags are cleared first so a reused row view stops matching the songId it showed before. Only
     * free or bypass-paid rows are tagged again, so handler updates never restyle live-order or
     * paid rows.
     */
    private void bindLiveSongItem(View view, Button button, RoundProgressBar pbProgress, ImageView singIcon, Song songObj, int position) {
        button.setTag(null);
        pbProgress.setTag(null);
        singIcon.setTag(null);
        View tipView = view.findViewById(R.id.reward_tip_tv);
        if (tipView != null) {
            tipView.setVisibility(8);
        }
        // sourceType 8 rows are live order items. They show the reward tip only when the tip view
        // is a TextView and the tip is non-empty, and their click starts requestSingOrder.
        if (songObj.getSourceType() == 8) {
            if (tipView instanceof TextView) {
                String tip = songObj.rewardTip;
                if (tip != null && !tip.isEmpty()) {
                    tipView.setVisibility(0);
                    ((TextView) tipView).setText(songObj.rewardTip);
                }
            }
            button.setVisibility(0);
            singIcon.setVisibility(4);
            pbProgress.setVisibility(8);
            button.setText(ResourceTextHelper.getStringRes(R.string.live_sel_song));
            button.setBackgroundResource(R.drawable.song_sing_bg);
            button.setTextColor(ResourceTextHelper.getColorCompat(R.color.song_list_item_btn_white));
            view.setOnClickListener(v -> requestSingOrder(songObj, position, v));
        } else if (songObj.getFee().trim().equals("0") || PaymentManager2.isBypassPay()) {
            button.setTag(songObj.getSongId() + "down_state_tag");
            pbProgress.setTag(songObj.getSongId() + "round_progress_tag");
            singIcon.setTag(songObj.getSongId() + "vip_tag");
            int state = songObj.getDownloadState();
            if (state == 0) {
                button.setVisibility(0);
                if (songObj.isVip()) {
                    singIcon.setVisibility(0);
                } else {
                    singIcon.setVisibility(4);
                }
                pbProgress.setVisibility(8);
                if (songObj.getSourceType() == 1 || songObj.getSourceType() == -1) {
                    button.setText(ResourceTextHelper.getStringRes(R.string.caching_str));
                } else {
                    button.setText(ResourceTextHelper.getStringRes(R.string.download_str));
                }
                button.setBackgroundResource(R.drawable.song_down_bg);
                button.setTextColor(ResourceTextHelper.getColorCompat(R.color.song_list_item_btn_black));
            } else if (state != 1) {
                if (state != 2) {
                    if (state == 3) {
                        button.setVisibility(0);
                        if (songObj.isVip()) {
                            singIcon.setVisibility(0);
                        } else {
                            singIcon.setVisibility(4);
                        }
                        pbProgress.setVisibility(8);
                        // Only this live path switches the ready label to the auction text.
                        // bindSongItem always shows the plain song text.
                        if (this.auctionMode) {
                            button.setText(ResourceTextHelper.getStringRes(R.string.auction_str));
                        } else {
                            button.setText(ResourceTextHelper.getStringRes(R.string.song));
                        }
                        button.setBackgroundResource(R.drawable.song_sing_bg);
                        button.setTextColor(ResourceTextHelper.getColorCompat(R.color.song_list_item_btn_white));
                    }
                } else if (loggedIn) {
                    singIcon.setVisibility(4);
                    button.setVisibility(8);
                    pbProgress.setVisibility(0);
                    pbProgress.stopDowning();
                }
            } else if (loggedIn) {
                singIcon.setVisibility(4);
                button.setVisibility(8);
                pbProgress.setVisibility(0);
                pbProgress.startDowning();
                pbProgress.setProgress(DownloadManager.getInstance().getProgress(songObj.getSongId()));
            }
            view.setOnClickListener(v -> handleSongAction(state, position, songObj, v));
        } else {
            button.setVisibility(0);
            button.setText(ResourceTextHelper.getStringRes(R.string.download_str));
            button.setBackgroundResource(R.drawable.song_fee_bg);
            button.setTextColor(ResourceTextHelper.getColorCompat(R.color.song_list_item_btn_white));
            singIcon.setVisibility(0);
            pbProgress.setVisibility(8);
            view.setOnClickListener(v -> onCancelClick(position, v));
        }
    }

    /**
     * Mirrors handleSongAction for local songs. The dialog's confirm callback goes through
     * onConfirmDownload to dispatchDownloadChoice.
     */
    private void onSongItemClick(int currentState, int position, LocalSong2 songObj, View view) {
        if (loggedIn) {
            DialogManager.showFeatureDialog(DialogManager.Feature.KLive_AddSong, (dialogInterface, which) -> onConfirmDownload(currentState, position, songObj, dialogInterface, which));
        } else {
            DialogManager.runChecked(this.activity, () -> onLoginDownload(position));
        }
    }

    /**
     * The Unit return type lets this method serve as the Kotlin callback passed to
     * LiveManager.checkAndStart. success is unboxed by the negation, so a null value would throw.
     * A failed check, or loggedIn being false, shows a warning instead of the dialog.
     */
    private Unit onLoginResult(int position, Boolean success) {
        MessageHelper.dismissProgress();
        if (!success || !loggedIn) {
            MessageHelper.showWarningDialog(activity, "资源加载失败，无法排麦");
        } else {
            DialogManager.showFeatureDialog(DialogManager.Feature.KLive_AddSong, (dialogInterface, which) -> onAuctionConfirm(position, dialogInterface, which));
        }
        return null;
    }

    private void requestSingOrder(Song songObj, int position, View button) {
        try {
            // The progress dialog stays up until onLoginResult dismisses it.
            MessageHelper.showProgress(this.activity, null);
            LiveManager.getInstance().checkAndStart(activity, songObj, (success) -> onLoginResult(position, success));
        } catch (Exception e) {
            e.printStackTrace();
            MessageHelper.showWarningDialog(activity, "已断开连接，无法排麦");
        }
    }

    /**
     * Gated on loggedIn like the bind methods, which only show the progress bar when loggedIn.
     * playPos arrives as arg1 and becomes the bar's progress.
     */
    public void updateProgress(Song songObj, int playPos) {
        if (songObj != null && loggedIn) {
            Message message = Message.obtain();
            message.what = taskStateCount;
            message.obj = songObj.getSongId();
            message.arg1 = playPos;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Unlike updateProgress, this runs whether or not loggedIn is set.
     */
    public void showSingReady(Song songObj) {
        if (songObj == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = downloadStateCount;
        message.arg1 = songObj.isVip() ? 1 : 0;
        message.obj = songObj.getSongId();
        uiHandler.sendMessage(message);
    }

    public void showCaching(Song songObj) {
        if (songObj == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = playStateCount;
        message.obj = songObj.getSongId();
        uiHandler.sendMessage(message);
    }

    @Override
    public void onItemSelected(int actionId) {
        // currentPosition holds the position cached by the last showDownloadDialog call. Ids 1 and
        // 2 match the menu items built there, and any other id is ignored.
        if (actionId == 1) {
            songActionCallback.cancelDownload(currentPosition);
        } else if (actionId == 2) {
            songActionCallback.startDownloadSong(currentPosition);
        }
    }

    private void notifyCancel(int position) {
        songActionCallback.shareSong(position);
    }

    private void onCancelClick(int position, View button) {
        DialogManager.runChecked(this.activity, () -> notifyCancel(position));
    }

    private void onConfirmDownload(int currentState, int position, LocalSong2 songObj, DialogInterface dialog, int which) {
        // The row state becomes the action id and sourceType becomes the menu's state argument, as
        // dispatchDownloadChoice expects.
        dispatchDownloadChoice(currentState, position, songObj.sourceType);
    }

    private void onLoginDownload(int position) {
        songActionCallback.onItemClick(position);
    }

    private void onAuctionConfirm(int position, DialogInterface dialog, int which) {
        songActionCallback.onItemClick(position);
    }

    private void onLiveConfirm(int currentState, int position, Song songObj, DialogInterface dialog, int which) {
        dispatchDownloadChoice(currentState, position, songObj.getSourceType());
    }

    private void onLoginCallback(int position) {
        songActionCallback.onItemClick(position);
    }

    /**
     * Any null argument silently skips binding. The arguments are passed on in order as row view,
     * button, progress bar and VIP icon, whatever their parameter names.
     */
    public void bindSong(View pbProgress, Button singIcon, RoundProgressBar button, ImageView pbProgress2, LocalSong2 songObj, int position) {
        if (pbProgress == null || singIcon == null || button == null || pbProgress2 == null || songObj == null) {
            return;
        }
        bindSongItem(pbProgress, singIcon, button, pbProgress2, songObj, position);
    }

    /**
     * As with bindSong, the positional order row view, button, progress bar and icon is what
     * counts. A null argument leaves the row unbound.
     */
    public void bindLiveSong(View singIcon, Button button, RoundProgressBar pbProgress, ImageView pbProgress2, Song songObj, int position) {
        if (singIcon == null || button == null || pbProgress == null || pbProgress2 == null || songObj == null) {
            return;
        }
        bindLiveSongItem(singIcon, button, pbProgress, pbProgress2, songObj, position);
    }
}
