package com.app.hero.ui.onlineplayer;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import api.AttentionApi;
import app.async.WeakAsyncTask;
import barrage.BarrageItem;
import chorus.ChorusItem;
import comments.CommentListener;
import core.ActivityResultHandler;
import app.chorus.download.DownloadManager;
import app.chorus.download.UserSession;
import dialog.ItemSelectDialog;
import app.dialog.LoadingDialog;
import dialog.PageRequest;
import dispatch.ActivityResultDispatcher;
import entry.ListEntry;
import export.ExportCallback;
import feedback.CommentItem;
import app.note.image.KeyboardUtil;
import link.LinkListener;
import mode.PlayMode;
import mode.PlayModeManager;
import model.PlayInfo;
import model.RandomSong;
import payment.PaymentManager;
import app.payment.SongPayListener;
import player.MusicPlayer;
import relation.RelationMenu;
import request.CommentRequest;
import request.DownloadFlags;
import app.callback.TaskCallback;
import app.util.DrawableCache;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import util.ResourceTextHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewCallback;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Online player screen with swipe-back. tabType selects which list the lower pane shows and pages,
 * comments or chorus.
 */
public class OnlinePlayerActivity extends SwipeBackActivity
        implements View.OnClickListener, ExportCallback, SeekBar.OnSeekBarChangeListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener,
        CommentListener, WebViewCallback, LinkListener, View.OnTouchListener,
        PlayerPanelController.PlayerCallback, Animation.AnimationListener,
        ItemSelectDialog.Listener, RelationMenu.Listener, EditLayoutView.Listener, LoadingDialog.Listener {

    private EditLayoutView editLayout;
    private LinearLayout contentLayout;
    private TextView messageView;
    private PlayerPanelController playerController;
    private LinearLayout bottomLayout;
    private final int configCode;
    private boolean listAtTop;
    private boolean resumed;
    private boolean commentsEnd;
    private boolean chorusEnd;
    private boolean isLoading;
    private boolean seeking;
    private boolean favorited;
    private boolean rankEnabled;
    private boolean canPriviNix;
    private boolean canChorus;
    private String replyTarget;
    private String replyQuoted;
    private String replyQuotedDisplay;
    private int pendingAction;
    private int lrcLoadState;
    /**
     * 1 means the comment tab, 2 the chorus tab.
     */
    private int tabType;
    private int currentPosition;
    private int bufferedSeconds;
    private int lrcOffset;
    private String songId;
    private String artistName;
    private String albumName;
    private ArrayList<CommentItem> commentList;
    private ArrayList<ChorusItem> chorusItems;
    private PlayInfo currentSong;

    private Animation slideAnimation;
    private WebView webView;
    private WebViewController webController;
    private ImageView singleLoopIcon;
    private SeekBar progressBar;
    private LinearLayout infoLayout;
    private LinearLayout extraLayout;
    private int attentState;
    private LinearLayout actionLayout;
    private ImageView albumImageOne;
    private ImageView albumImageTwo;
    private ImageView downloadButton;
    private TextView emptyText;
    private ActivityResultHandler activityResultHandler;
    private AttentionApi attentionApi;
    private boolean commentsLoaded;
    private long skipStartTime;
    private long skipMidTime;
    private int skipMode;
    private boolean autoPlay;
    private boolean isBarrageOn;
    private boolean barrageEditing;
    private DanmakuView danmakuView;
    private ul.c_2 danmakuConfig;
    private EditText barrageEdit;
    private boolean songDataLoaded;
    private PageRequest pageRequest;
    private final int configLimit;
    private Handler danmakuHandler;
    private CommentRequest commentRequest;
    ArrayList<ListEntry> fetchedList;
    Handler uiHandler;

    private void showCommentReplyDialog() {
        editLayout.show(currentSong.getSongId(), 1, replyTarget, replyQuoted, replyQuotedDisplay, this);
    }

    private void showSongCommentDialog() {
        editLayout.show(currentSong.getSongId(), 2, null, null, null, this);
    }

    // Prefers the album name when both names are set.
    private String getDisplayTitle() {
        String title = artistName;
        // If artistName is null the result is null, even when albumName is set.
        if (artistName != null && albumName != null) {
            title = albumName;
        }
        return title;
    }

    private void initSlideAnimation() {
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_exit);
    }

    private void hideEmptyText() {
        emptyText.setVisibility(View.GONE);
    }

    private void releaseDrawableCache() {
        DrawableCache.getInstance().release();
    }

    public void addBarrage(final BarrageItem barrageItem) {
        final tl.c_2 danmakuItem = danmakuConfig.A.b(1);
        danmakuItem.c = barrageItem.content;
        danmakuItem.m = 5;
        danmakuItem.k = dpToPx(18.f);
        danmakuItem.f = 0x99FFFFFF;
        danmakuItem.i = 0xFF000000;
        danmakuItem.B(danmakuView.getCurrentTime());
        // The created item is kept on barrageItem.danmaku, so the BarrageItem holds what was added
        // to the view. Its time is taken from the view's current time.
        barrageItem.danmaku = danmakuItem;
        danmakuView.h(danmakuItem);
    }

    public int dpToPx(float dp) {
        Resources resources = getResources();
        // Uses scaledDensity, so the user's font scale is included, and adds 0.5 to round. For
        // example, 18 at scaledDensity 3.0 gives 54.5, which becomes 54.
        float density = resources.getDisplayMetrics().scaledDensity;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeBtn) {
            closeActivity();
            return;
        }

        if (view.getId() == R.id.moreBtn) {
            if (barrageEdit != null) KeyboardUtil.hideKeyboard(barrageEdit, this);
            if (currentSong != null) showSongChooser();
            return;
        }

        if (view.getId() == R.id.userIconIv) {
            if (currentSong != null) {
                UserSpaceInfoActivity.startWithUserId(this, currentSong.getUserId());
            }
            return;
        }

        if (view.getId() == R.id.albumImage1 || view.getId() == R.id.albumImage2) {
            // While a barrage is being edited, the first tap on the album only ends editing and
            // re-posts 111 after 5000. This mirrors onAlbumClicked, and the two should stay in
            // step.
            if (barrageEditing) {
                if (barrageEdit != null) KeyboardUtil.hideKeyboard(barrageEdit, this);
                danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
                barrageEditing = false;
                return;
            }
            stopProgressUpdates();
            return;
        }

        if (view.getId() == R.id.top) {
            scrollListToTop();
            return;
        }

        if (view.getId() == R.id.support_layout) {
            if (!favorited) loadInitialData();
            return;
        }
        if (view.getId() == R.id.share_layout) {
            if (!favorited) checkSongLoaded();
            return;
        }
        if (view.getId() == R.id.rank_layout) {
            if (!favorited && rankEnabled) {
                // Acts only when rankEnabled is set and favorited is not. canChorus then picks
                // between sharing and the rank page.
                if (canChorus) {
                    shareSong();
                } else {
                    openSongRank();
                }
            }
            return;
        }
        if (view.getId() == R.id.list_layout) {
            // With no current song nothing opens. A song without albumId opens the playing list;
            // one with albumId opens its album with the player's current user id.
            if (MusicPlayer.getInstance().getCurrentSong() != null) {
                if (MusicPlayer.getInstance().getCurrentSong().albumId == null) {
                    OnlinePlayingListActivity.open(this);
                } else {
                    RandomSong song = MusicPlayer.getInstance().getCurrentSong();
                    String uid = MusicPlayer.getInstance().currentUserId;
                    Intent intent = new Intent(this, AlbumDetailActivity.class);
                    intent.putExtra("albumId", song.albumId);
                    intent.putExtra("userId", uid);
                    startActivity(intent);
                }
            }
            return;
        }
        if (view.getId() == R.id.privinix_layout) {
            if (!favorited) {
                // canPriviNix takes priority over canChorus. With neither set, nothing happens.
                if (canPriviNix) {
                    checkLoginThenLoad();
                } else if (canChorus) {
                    checkLoginAndPlay();
                }
            }
            return;
        }

        if (view.getId() == R.id.lv_single) {
            toggleSingleLoop();
            return;
        }
        if (view.getId() == R.id.ll_playerStateBtn) {
            MusicPlayer.getInstance().togglePlayState();
            return;
        }

        if (view.getId() == R.id.ll_preImgBtn) {
            // Previous and next both reset single-song looping, in the icon and in the saved
            // preference, before changing track. The loading dialog shows until the new song
            // arrives.
            danmakuHandler.removeMessages(111);
            if (!autoPlay) {
                danmakuHandler.sendEmptyMessage(222);
            } else {
                danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            }
            singleLoopIcon.setImageResource(R.drawable.online_player_single_off);
            Prefs.saveInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            showLoadingDialog();
            MusicPlayer.getInstance().playPrevious();
            return;
        }
        if (view.getId() == R.id.ll_nextImgBtn) {
            danmakuHandler.removeMessages(111);
            if (!autoPlay) {
                danmakuHandler.sendEmptyMessage(222);
            } else {
                danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            }
            showLoadingDialog();
            singleLoopIcon.setImageResource(R.drawable.online_player_single_off);
            Prefs.saveInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            MusicPlayer.getInstance().playNext();
            return;
        }

        // tabType 1 is the comment tab and 2 the chorus tab. The download button is shown only on
        // the comment tab.
        if (view.getId() == R.id.commentTipView) {
            downloadButton.setVisibility(View.VISIBLE);
            setTabType(1);
        } else if (view.getId() == R.id.chorusChipView) {
            downloadButton.setVisibility(View.GONE);
            setTabType(2);
        } else if (view.getId() == R.id.toCommentBtn) {
            if (!favorited) onCommentClick();
            return;
        } else if (view.getId() == R.id.toUpDownBtn) {
            if (!favorited) {
                if (!isLoading) {
                    // Reloads comments only when some are listed and the empty text is hidden.
                    // Nothing happens while a load is in progress or when favorited is true.
                    if (commentList != null && commentList.size() > 0 && emptyText != null && emptyText.getVisibility() == View.GONE) {
                        loadComments();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (view.getId() == R.id.moreTxt) {
            // Only acts while messageView is shown. It swaps messageView for contentLayout, then
            // loads the next page of the current tab.
            if (tabType == 1 && messageView.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                loadMoreComments();
                return;
            } else if (tabType == 2 && messageView.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                loadMoreChorus();
                return;
            }
            return;
        } else if (view.getId() == R.id.skip_Accompany_iv) { //   点击跳过前奏或间奏
            // skipMode 1 uses the intro time and skipMode 2 the interlude time; any other mode
            // does nothing. Any exception thrown here is discarded and the click still returns.
            try {
                if (skipMode == 1) {
                    if (skipStartTime != 0) {
                        // Seeks 900 before the stored skip point, and only when the result is
                        // positive. For example, skipStartTime 5000 with lrcOffset 300 seeks the
                        // player to 4100 and the lyric panel to 3800, while any stored time of 900
                        // or less never seeks. A zero skip time counts as unset.
                        int lastTime = (int) (skipStartTime - 900);
                        Logger.kLog("ytb--->>> skipStartTime, sst:" + skipStartTime + ",offset:" + lrcOffset + ",pos:" + lastTime + ",lrcSkip:" + (lastTime - lrcOffset));
                        if (lastTime > 0) {
                            MusicPlayer.getInstance().seekTo(lastTime);
                            playerController.seekToOffset(lastTime - lrcOffset);
                        }
                    }
                } else if (skipMode == 2) {
                    if (skipMidTime != 0) {
                        // Same rule as the intro branch. For example, skipMidTime 62000 with
                        // lrcOffset 300 seeks the player to 61100 and the lyrics to 60800.
                        int lastTime = (int) (skipMidTime - 900);
                        Logger.kLog("ytb--->>> skipMidTime, smt:" + skipMidTime + ",offset:" + lrcOffset + ",pos:" + lastTime + ",lrcSkip:" + (lastTime - lrcOffset));
                        if (lastTime > 0) {
                            MusicPlayer.getInstance().seekTo(lastTime);
                            playerController.seekToOffset(lastTime - lrcOffset);
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            return;
        }else if (view.getId() == R.id.barrage_control_btn) {
            danmakuHandler.removeMessages(111);
            danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            // isBarrageOn flips first, and updateBarrageIcon reads the new value. Each toggle also
            // restarts the 5000 delay for 111.
            if (isBarrageOn) {
                isBarrageOn = false;
                danmakuView.l();
            } else {
                isBarrageOn = true;
                danmakuView.y();
            }
            updateBarrageIcon();
        }else if(view.getId() == R.id.attent_btn){
            if (currentSong != null){
                // attentState 1 or 2 opens the group dialog; any other state starts the task.
                if (attentState == 1 || attentState == 2){
                    showGroupDialog();
                }else {
                    startTask();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero animation for both resources means the screen opens without a transition.
        overridePendingTransition(0, 0);
        initActivity();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        stopDanmakuTimer();
        if (commentRequest != null) {
            commentRequest.cleanup();
            commentRequest = null;
        }
        playerController.release();
        albumImageOne = null;
        albumImageTwo = null;
        releaseDrawableCache();
        if (editLayout != null) editLayout.release();
        if (webController != null) webController.onDestroyView();
        if (pageRequest != null) pageRequest.cancel();
        // Single-song looping is stored as 0 when the screen closes, so it never outlasts the
        // activity.
        Prefs.saveInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
        // Clears the listener on the shared DownloadManager instance and releases the views and
        // requests this screen created.
        DownloadManager.getInstance().setListener(null);
        cancelDelayedTask();
        if(danmakuView != null){
            danmakuView.v();
            danmakuView = null;
        }
        clearTempList();
        super.onDestroy();

        // Text bindings on the root layout are undone after super.onDestroy has run.
        ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public void onInfoChanged(String err) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (tabType != 2 || chorusItems == null || playerController == null) return;
        // List positions are one ahead of chorusItems indices, so position 3 reads
        // chorusItems.get(2). songId and the controller's id are both updated before the activity
        // restarts itself with the new id.
        String newId = chorusItems.get(position - 1).getSongId();
        songId = newId;
        playerController.currentSongId = newId;
        startWithRecId(this, newId, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always finishes the activity. The key is still passed on to super.
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent handled by the dispatcher leaves the screen as it is. Any other intent
        // replaces getIntent() and rebuilds the screen.
        if (!ActivityResultDispatcher.getInstance().dispatch(intent)) {
            setIntent(intent);
            initActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Player callbacks stop while paused, and barrage playback stops with them.
        MusicPlayer.getInstance().setActivityListener(null);
        if (barrageEdit != null) KeyboardUtil.hideKeyboard(barrageEdit, this);
        setDanmakuPlaying(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayModeManager.getInstance().currentMode = PlayMode.SINGLE;
        MusicPlayer.getInstance().syncPlayState();
        // The pending 111 message is always dropped first, so at most one delayed 111 is queued.
        // While autoPlay is off, 222 is sent at once; while editing a barrage, nothing is
        // re-posted.
        danmakuHandler.removeMessages(111);
        if (!autoPlay) {
            danmakuHandler.sendEmptyMessage(222);
        } else if (!barrageEditing) {
            danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
        }
        resumed = true;
        if (DownloadFlags.shareRefreshNeeded) {
            increaseShareCount();
            DownloadFlags.shareRefreshNeeded = false;
        }
        if (ShareWeiboActivity.shareCompleted) {
            ShareWeiboActivity.shareCompleted = false;
            uiHandler.sendEmptyMessageDelayed(22, 500);
        }
        if (PaymentManager.getInstance().isOrderReady()) {
            PaymentManager.getInstance().showVerifyDialog();
        }
        if (activityResultHandler != null) {
            activityResultHandler.resumePendingShare();
        }
        // The current song is re-applied only when commentsLoaded is false. The flag is then
        // cleared, so each later resume re-applies it unless something sets the flag again in
        // between.
        if (!commentsLoaded)
            onSongChanged(MusicPlayer.getInstance().getCurrentSong());
        updatePlayState();
        // The player listener is registered only after the song and play state are synced, and it
        // is removed again in onPause.
        MusicPlayer.getInstance().setActivityListener(this);
        commentsLoaded = false;
        updateSingleCircleIcon();
        setDanmakuPlaying(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only while the first row is the top visible item.
        listAtTop = firstVisibleItem == 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging stops for a tab once its end flag is set. More is loaded only when the last row
        // is visible and contentLayout is shown. Any tab other than 1 pages chorus items.
        if (tabType == 1 && commentsEnd) return;
        if (tabType == 2 && chorusEnd) return;
        if (view.getLastVisiblePosition() == view.getCount() - 1 && contentLayout.getVisibility() == View.VISIBLE) {
            if (tabType == 1) {
                loadMoreComments();
            } else {
                loadMoreChorus();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // seeking is true only between the start and end of a user drag. The player seeks once, on
        // release, to the final progress.
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        seekToProgress(seekBar.getProgress());
    }

    @Override
    public void onUserClicked(String userId) {
        UserSpaceInfoActivity.startWithUserId(this, userId);
    }

    @Override
    public void onStartRequested() {
        startTask();
    }

    @Override
    public void onUserSpaceRequested(String userId) {
        openUserSpace(userId);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == bottomLayout || view == progressBar) {
            // Swipe-back is off from ACTION_DOWN to ACTION_UP on the bottom panel or seek bar.
            // Returning true on down consumes the event in this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setSwipeBackEnabled(false);
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setSwipeBackEnabled(true);
            }
        } else if (view.getId() == R.id.barrage_Edit) {
            // Touching the barrage box marks editing, cancels the pending 111 message, scrolls the
            // list to the top and passes the touch on to the EditText.
            barrageEditing = true;
            danmakuHandler.removeMessages(111);
            scrollListToTop();
            if (barrageEdit != null) KeyboardUtil.showKeyboard(barrageEdit, this);
            barrageEdit.onTouchEvent(event);
        } else if (view.getId() == R.id.albumImage1 || view.getId() == R.id.albumImage2) {
            // Down, move and up on either album image go to playerController. The click action
            // runs only when onTouchUp reports true, and that result is returned.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (playerController != null) {
                    playerController.onTouchDown(event);
                }
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (playerController != null) {
                    return playerController.onTouchMove(event);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && playerController != null) {
                boolean result = playerController.onTouchUp();
                if (result) {
                    onAlbumClicked();
                }
                return result;
            }
        }
        return false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onVisibilityToggled(boolean show) {
        setSwipeBackEnabled(show);
    }

    @Override
    public void onSongPaid(String songId) {
    }

    @Override
    public void onActionResult(int code, String message) {
    }

    @Override
    public void onDataReceived(String id, String value) {
    }

    @Override
    public void onSongChanged(RandomSong song) {
        if (song == null) {
            return;
        }
        // A change to the song already shown returns early, so a repeated callback does not reset
        // the views or reload data.
        if (song.getSongId().equals(ResourceTextHelper.toNumericId(songId))) {
            return;
        }
        // songId must be set before resetSongState and refreshSongData run, and songDataLoaded is
        // cleared before the refresh.
        songId = song.getSongId();
        playerController.currentSongId = songId;
        resetSongState();
        favorited = song.isFavorited();
        resetViews();
        songDataLoaded = false;
        refreshSongData();
    }

    @Override
    public void onFinished(String message) {
    }

    @Override
    public void onLrcLoadingStart() {
        Logger.kLog("LrcLoading start");
        lrcLoadState = 1;
        showLoadingDialog();
        updatePanelVisibility();
    }

    @Override
    public void onCommentsNeeded() {
        if (attentionApi == null) {
            attentionApi = new AttentionApi();
        }
        attentionApi.load(this);
    }

    @Override
    public void onCommentCopy(int pos) {
        ResourceTextHelper.copyToClipboard(commentList.get(pos).getContent());
        MessageHelper.showShortToast("已复制");
    }

    @Override
    public void onReplyRequested(String target, String quoted, String quotedDisplay) {
        // The reply fields are stored before the song check, so they stay set even when the
        // warning is shown.
        replyTarget = target;
        replyQuoted = quoted;
        replyQuotedDisplay = quotedDisplay;
        if (currentSong == null) {
            MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_complete_reply_comment));
            return;
        }
        // pendingAction is set before the token check, including when login is required. A null or
        // empty token counts as logged out.
        pendingAction = 3;
        String token = UserSession.getInstance().getToken();
        if (token != null && token.length() > 0) {
            showCommentReplyDialog();
        } else {
            showLoginRequired();
        }
    }

    @Override
    public void onExportCountChecked(int remain) {
        // A remaining count of zero or less shows an error and starts no task.
        if (remain <= 0) {
            showErrorDialog("本月已经超过最大导出数！");
            return;
        }
        WeakAsyncTask.Builder builder = WeakAsyncTask.Companion.create(this);
        // Before the task runs, a progress indicator is shown, and builder.execute() runs from
        // showProgress's callback. The resolved play URL is then handed to startDownload.
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) target -> showProgressThenRunExportTask(builder, target))
                .withAsyncExec(target -> fetchPlayUrl(target))
                .withCallback((target, url) -> startDownload(target, url))
                .start();
    }

    @Override
    public void onAlbumClicked() {
        if (barrageEditing) {
            if (barrageEdit != null) KeyboardUtil.hideKeyboard(barrageEdit, this);
            danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            barrageEditing = false;
        } else {
            stopProgressUpdates();
        }
    }

    private static void runStatusTask(WeakAsyncTask.Builder builder) {
        builder.execute();
    }

    private static void showProgressThenRunStatusTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runStatusTask(builder));
    }

    private static void runExportTask(WeakAsyncTask.Builder builder) {
        builder.execute();
    }

    private static void showProgressThenRunExportTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runExportTask(builder));
    }

    private static void runSegmentTask(WeakAsyncTask.Builder builder) {
        builder.execute();
    }

    private static void showProgressThenRunSegmentTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runSegmentTask(builder));
    }

    private static void runPriviNixTask(WeakAsyncTask.Builder builder) {
        builder.execute();
    }

    private static void showProgressThenRunPriviNixTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runPriviNixTask(builder));
    }

    private static void runPlaylistTask(WeakAsyncTask.Builder builder) {
        builder.execute();
    }

    private static void showProgressThenRunPlaylistTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runPlaylistTask(builder));
    }

    private static void runUploadTask(WeakAsyncTask.Builder builder) {
        builder.execute();
    }

    private static void showProgressThenRunUploadTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runUploadTask(builder));
    }

    private static void runSendTask(WeakAsyncTask.Builder builder) {
        builder.execute();
    }

    private static void showProgressThenRunSendTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runSendTask(builder));
    }

    private Message buildStatusMessageFor(OnlinePlayerActivity activity) {
        return buildStatusMessage();
    }

    private Message buildPlaylistMessageFor(OnlinePlayerActivity activity) {
        return buildPlaylistMessage();
    }

    private Message buildSegmentMessageFor(int type, OnlinePlayerActivity activity) {
        return buildSegmentMessage(type);
    }

    private Message buildPriviNixMessageFor(OnlinePlayerActivity activity) {
        return buildPriviNixMessage();
    }

    private Message buildUploadMessageFor(ArrayList list, OnlinePlayerActivity activity) {
        return buildUploadMessage(list);
    }

    /**
     * Reads currentSong, so it needs a current song to be set.
     */
    private Message buildSendMessageFor(String input, OnlinePlayerActivity activity) {
        return activity.buildSendMessage(input, currentSong.getSongKey());
    }

    private void closeActivity() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    private void routeTabType(int type) {
        // Only types 1 and 2 start a download; other values are ignored.
        if (type == 1 || type == 2) {
            startPriviNixDownload(type);
        }
    }

}
