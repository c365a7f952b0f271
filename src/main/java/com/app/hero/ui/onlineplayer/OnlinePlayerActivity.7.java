package com.app.hero.ui.onlineplayer;

import app.util.AppUtils;
import app.util.DataCache;
import util.Logger;
import app.util.MessageHelper;
import app.util.StorageUtil;

import adapter.PlayerListAdapter;
import album.AlbumPhoto;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.api.AccountApi;
import app.api.LiveApiClient;
import app.api.RecordApi;
import app.async.WeakAsyncTask;
import chorus.ChorusInfo;
import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.webview.WebViewCallback;
import com.app.hero.ui.webview.WebViewController;
import comment.Comment;
import app.chorus.download.BarrageApi;
import data.ResourceCache;
import app.chorus.download.ShareManager;
import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.LoadingDialog;
import dialog.OptionDialog;
import image.ImageLoader;

import java.util.ArrayList;

import link.LinkListener;
import master.flame.danmaku.ui.widget.DanmakuView;
import media.PlayerStateListener;
import model.ApiResult;
import model.BarrageItem;
import music.MusicPlayer;
import net.NetworkException;
import app.payment.SongPayListener;
import player.PlaybackListener;
import social.AttentionApi;
import song.DanmakuConfig;
import song.LyricsInfo;
import song.PetLyric;
import song.PetTrack;
import song.PlayInfo;
import song.PreludeInfo;
import song.SongInfo;
import app.callback.TaskCallback;
import upload.UploadManager;

/**
 * Player screen for an online song. One activity holds the playback controller, lyrics and
 * danmaku, the web view used for video, comments, gifts and the sliding control bar. Worker
 * methods return Message codes, and the UI thread acts on those codes.
 */
public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, SongPayListener,
        SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        PlaybackListener, PlayerStateListener, WebViewCallback, LinkListener, View.OnTouchListener,
        PlayerController.Callback, Animation.AnimationListener, OptionDialog.OnOptionListener,
        UploadManager.UploadCallback, EditLayoutView.OnEditListener, LoadingDialog.Callback {

    private EditLayoutView editLayoutView;
    private PlayerController playerController;
    private final int pageComment;
    private final int pageGift;
    private final int pageLyric;
    private final int pageChorus;
    private final int pageDetail;
    private boolean isFirstResume;
    private boolean isLyricShown;
    private boolean isFullScreen;
    private boolean isSeeking;
    private int currentIndex;
    private String coverUrl;
    private String userId;
    private int pendingAction;
    private int playMode;
    private int currentPosition;
    private int durationMs;
    private int commentCount;
    private int songType;
    private long lastUpdateTime;
    private String songId;
    private String artistName;
    private String albumName;
    private ArrayList<Comment> commentList;
    private PlayInfo currentSong;
    private SongInfo cachedSongInfo;
    private LyricsInfo lyricsInfo;
    private LyricsInfo lyricsTransInfo;
    private DanmakuConfig danmakuParser;
    private AccountApi commentList2;
    private PlayerListAdapter listAdapter;
    private WebView webView;
    private boolean webPageReady;
    private WebViewController webController;
    private ImageView playPauseIcon;
    private TextView titleView;
    private LinearLayout giftLayout;
    private LinearLayout commentLayout;
    private MyViewFlipper viewFlipper;
    private ArrayList<AlbumPhoto> playList;
    private ShareManager activityResultHandler;
    private AttentionApi commentPresenter;
    private int albumIndex;
    private ImageView skipButton;
    private PreludeInfo playTimer;
    private long skipPreludeEnd;
    private long skipRangeEnd;
    private int panelState;
    private LinearLayout controlBar;
    private RelativeLayout contentContainer;
    private RelativeLayout footerBar;
    private TranslateAnimation hideFooterAnimation;
    private TranslateAnimation showFooterAnimation;
    private TranslateAnimation hideControlAnimation;
    private boolean animating;
    private int bottomPadding;
    private int footerHeight;
    private boolean autoPlay;
    private boolean isCollected;
    private boolean hasChorusList;
    private ArrayList<PetTrack> baseFunctions;
    private ArrayList<PetLyric> cachedTimePoints;
    private ArrayList<PetTrack> functionItems;
    private boolean keepControlsVisible;
    private DanmakuView danmakuView;
    private ArrayList<BarrageItem> barrageList;
    private BarrageApi barrageService;
    private boolean danmakuEnabled;
    private RecordApi recordApi;
    private Handler danmakuHandler;
    Handler uiHandler;
    private final int barrageLimit;

    /**
     * With an album name and a current song, both sides are queried at once by joining ids with
     * "|" ("myid|albumName", "songId|partnerId"). Any exception is printed, and whatever list was
     * assigned is returned, possibly null.
     */
    private ArrayList<AlbumPhoto> loadSongList(String myid, String targetId) {

        ArrayList<AlbumPhoto> tmpList = null;

        try {
            if (albumName != null && albumName.trim().length() > 0 && currentSong != null) {
                tmpList = getUrlApi().getAlbumPhotos(myid + "|" + albumName, songId + "|" + currentSong.getPartnerId());
            } else {
                tmpList = getUrlApi().getAlbumPhotos(myid, songId);
            }

            // the owner name is kept for following entries when no id matches
            String tmp = null;

            if (tmpList != null && tmpList.size() >= 0) {
                for (int i = 0; i < tmpList.size(); i++) {
                    // Entries without an owner, or with a null owner id, keep whatever owner name
                    // they already had.
                    if (tmpList.get(i).hasOwner()) {
                        if (tmpList.get(i).getOwnerId() == null) {
                            continue;
                        }

                        if (albumName != null && albumName.trim().length() > 0 && currentSong != null) {
                            if (tmpList.get(i).getOwnerId().equals(songId)) {
                                tmp = artistName;
                            } else if (tmpList.get(i).getOwnerId().equals(currentSong.getPartnerId())) {
                                tmp = albumName;
                            }
                        } else {
                            tmp = artistName;
                        }

                        tmpList.get(i).setOwnerName(tmp);
                    }
                }
            }

            // A non-empty list is always reported. A null or empty list is reported only when the
            // viewer is the owner (userId equals myid).
            if (tmpList != null && tmpList.size() > 0) {
                reportPlayHistory(tmpList, targetId);
            } else {
                if (userId != null && userId.equals(myid)) {
                    reportPlayHistory(tmpList, targetId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpList;
    }

    /**
     * Result codes: 9 when the server returns 0, 10 for any other result or unexpected exception,
     * 1 for a network error. currentIndex must index commentList; an out-of-range index ends in
     * the catch as 10.
     */
    private Message buildFavoriteMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            int result = getUrlApi().addFavorite(commentList.get(currentIndex).getId());

            if (result == 0) {
                msg.what = 9;
            } else {
                msg.what = 10;
            }
        } catch (NetworkException httpResponseException) {
            httpResponseException.printStackTrace();
            msg.what = 1;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 10;
        }
        return msg;
    }

    // Checks whether the position lies inside one of the "start|end" skip ranges.
    private boolean isInSkipRange(int currentPosition) {

        // playTimer is stored even when it has no prelude, so skip ranges still apply without a
        // prelude end.
        if (playTimer != null) {
            if (playTimer.skipRanges != null && playTimer.skipRanges.size() > 0) {

                try {
                    for (int i = 0; i < playTimer.skipRanges.size(); i++) {
                        String temp = playTimer.skipRanges.get(i);
                        if (temp != null) {
                            String[] timeArrays = temp.split("\\|");
                            if (timeArrays != null && timeArrays.length == 2) {

                                long ast = 0;
                                long asp = 0;

                                if (AppUtils.isNumeric(timeArrays[0])) {
                                    ast = Long.parseLong(timeArrays[0]);
                                }

                                if (AppUtils.isNumeric(timeArrays[1])) {
                                    asp = Long.parseLong(timeArrays[1]);
                                }

                                // A bound of 0 means missing or non-numeric, so that range is
                                // ignored. Only the first matching range counts.
                                if (ast != 0 && asp != 0) {
                                    // The position must be more than a second before the end. For
                                    // "30000|45000", 44000 matches, but 44500 does not (45500 is
                                    // not below 45000). The parameter shadows the currentPosition
                                    // field.
                                    if (currentPosition >= ast && currentPosition + 1000 < asp) {
                                        panelState = 2;
                                        // The stored end is shifted by the songType offset, the
                                        // same shift setSkipPrelude applies.
                                        skipRangeEnd = asp + songType;
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * The songId parameter shadows the field. Lyrics are fetched by name and by songId
     * independently, so either may stay unchanged when its key is null.
     */
    private void loadDanmakuSources(String name, String songId) {
        if (name != null) {
            lyricsInfo = ResourceCache.getInstance().getLyrics(name);
        }
        if (songId != null) {
            lyricsTransInfo = ResourceCache.getInstance().getLyrics(songId);
        }

        if (cachedSongInfo != null) {
            // Type 0 danmaku is keyed by name + songId, or name alone without a songId. Other
            // types use the song's resource key. Partner parsing runs only when song info is
            // cached.
            if (cachedSongInfo.getType() == 0) {
                if (songId != null) {
                    danmakuParser = ResourceCache.getInstance().getDanmaku(name + songId, cachedSongInfo.getType());
                } else {
                    danmakuParser = ResourceCache.getInstance().getDanmaku(name, cachedSongInfo.getType());
                }
            } else {
                danmakuParser = ResourceCache.getInstance().getDanmaku(cachedSongInfo.getResourceKey(),
                        cachedSongInfo.getType());
            }
            parsePartnerList();
        }
    }

    /**
     * The animating flag stops a second slide-out while one runs. Only the end of
     * hideControlAnimation clears it.
     */
    private void slideOutControls() {
        if (animating) {
            return;
        }

        animating = true;

        // Both animations are built once, so bottomPadding and footerHeight are read on the first
        // call only. With bottomPadding 120 the bar moves 120 px down while the footer moves
        // footerHeight up, both over 400 ms.
        if (hideControlAnimation == null) {
            hideControlAnimation =
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, bottomPadding);
            hideControlAnimation.setDuration(400);
            hideControlAnimation.setAnimationListener(this);
        }

        controlBar.startAnimation(hideControlAnimation);

        if (hideFooterAnimation == null) {
            hideFooterAnimation = new TranslateAnimation(0, 0, 0, -footerHeight);
            hideFooterAnimation.setDuration(400);
            // fillAfter keeps the footer off-screen until onAnimationEnd hides it.
            hideFooterAnimation.setFillAfter(true);
            hideFooterAnimation.setAnimationListener(this);
        }

        footerBar.startAnimation(hideFooterAnimation);

    }

    /**
     * Neither branch catches exceptions. Attention state must parse as an integer: 0 gives 16, 1
     * gives 17, anything else leaves -1000.
     */
    private Message buildStatusMessage() {
        String playToken;
        Message message = Message.obtain();
        message.what = -1000;
        playToken = UserSession.getInstance().getUserId();

        if (commentList2 == null) {
            commentList2 = new AccountApi();
        }

        if (isCollected) {
            if (commentPresenter == null) {
                commentPresenter = new AttentionApi();
            }
            int state = Integer.parseInt(commentPresenter.checkAttention(playToken, songId).trim());
            if (state == 0) {
                message.what = 16;
            } else if (state == 1) {
                message.what = 17;
            }
        } else {
            // Server codes map as 0→4, -1→1, 1→5, 2→6, -99→18, and any other code stays 5. A
            // non-blank server message travels in obj.
            ApiResult result = commentList2.checkSongStatus(playToken, songId);

            message.what = 5;

            if (result != null) {
                if (result.message != null && result.message.trim().length() > 0) {
                    message.obj = result.message;
                }
                if (result.code == 0) {
                    message.what = 4;
                } else if (result.code == -1) {
                    message.what = 1;
                } else if (result.code == 1) {
                    message.what = 5;
                } else if (result.code == 2) {
                    message.what = 6;
                } else if (result.code == -99) {
                    message.what = 18;
                }
            }
        }

        return message;
    }

    private void loadAvatar(ImageView avatarView, String url) {
        String localPath = DataCache.ImageUrlBuilder.getImagePathByUrl(url);
        ImageLoader.ImageDisplay.display(avatarView, url, localPath, R.drawable.user_default_icon);
    }

    private void setDanmakuPlaying(boolean isPlaying) {

        // Resuming is gated by danmakuEnabled, which onPlayStateChanged sets before calling here.
        // Pausing is not gated.
        if (isPlaying) {
            if (!danmakuEnabled) {
                return;
            }

            if (danmakuView != null && danmakuView.o()) {
                if (danmakuView.n()) {
                    danmakuView.x();
                }
            }
        } else {
            if (danmakuView != null && danmakuView.o()) {
                danmakuView.r();
            }
        }
    }

    private Message buildPlaylistMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ArrayList<Object> objList =
                    getUrlApi().getPetList(StorageUtil.ContextProvider.getUserKey());
            // The response must hold exactly two lists, tracks first and lyrics second. Any other
            // shape gives 15, and a network error gives 1.
            if (objList != null && objList.size() == 2) {
                baseFunctions = (ArrayList<PetTrack>) objList.get(0);
                cachedTimePoints = (ArrayList<PetLyric>) objList.get(1);
                hasChorusList = true;
                msg.what = 14;
            } else {
                msg.what = 15;
            }
        } catch (NetworkException httpResponseException) {
            httpResponseException.printStackTrace();
            msg.what = 1;
        }
        return msg;
    }

    /**
     * Results arriving after the activity is finishing or destroyed are dropped, so no toast or
     * dialog opens on a dead screen.
     */
    private void handleSendResult(OnlinePlayerActivity activity, Message msg) {
        if (activity.isFinishing() || activity.mDestroyed) {
            return;
        }
        if (msg != null) {
            // Codes come from buildSendMessage: 1 success with the server data, 2 failure, 3 and 4
            // login prompts in modes 1 and 2.
            switch (msg.what) {
                case 1:
                    replacePlaceholderId((String) msg.obj);
                    break;
                case 2: {
                    String msgText = (String) msg.obj;
                    // Failures carrying no server text, including exceptions, fall back to a fixed
                    // message.
                    if (null == msgText || msgText.trim().length() == 0) {
                        msgText = "弹幕发送失败";
                    }

                    MessageHelper.showFailToast(msgText);
                    break;
                }
                case 3:
                    showLoginPrompt((String) msg.obj, 1);
                    break;
                case 4:
                    showLoginPrompt((String) msg.obj, 2);
                    break;
            }
        }
    }

    private void restartPlayback() {

        if (mDestroyed) {
            return;
        }
        playMode = 2;
        updateProgressBar();
    }

    @Override
    public void setQualityLevel(int q) {
        durationMs = q;
        playerController.setDuration(q);
    }

    /**
     * A fresh secret is requested for every send. The barrage is stamped with currentPosition, the
     * raw player position. Server code 5 becomes 3, 2 becomes 4, any other non-zero code becomes
     * 2.
     */
    protected Message buildSendMessage(String content, String colorHex) {
        Message msg = Message.obtain();
        try {
            String secret = new LiveApiClient().requestPaySecret();
            ApiResult result = barrageService.sendBarrage(userId, colorHex, content, currentPosition, secret);
            if (result != null) {
                if (result.code == 0) {
                    msg.what = 1;
                    msg.obj = result.data;
                } else if (result.code == 5) {
                    msg.what = 3;
                    msg.obj = result.message;
                } else if (result.code == 2) {
                    msg.what = 4;
                    msg.obj = result.message;
                } else {
                    msg.what = 2;
                    msg.obj = result.message;
                }
            } else {
                msg.what = 2;
            }
        } catch (Exception e) {
            msg.what = 2;
        }

        return msg;
    }

    @Override
    public void scheduleDelayedRefresh() {
        Handler h = uiHandler;
        if (h != null) {
            h.sendEmptyMessageDelayed(22, 500L);
        }
    }

    @Override
    public void onPlaybackError() {
        playMode = 2;
        updatePanelVisibility();
    }

    @Override
    public void onPlaybackComplete() {
        playMode = 3;
        updatePanelVisibility();
        showLoadFailure();
        dismissLoadingDialog();
    }

    @Override
    public void openChorusPartake(String songId, int songType, ChorusInfo chorusInfo) {
        if (songType == 2 && currentSong != null && lyricsTransInfo != null && lyricsInfo != null) {
            ChorusPartakeActivity.launch(this,
                    AppUtils.toNumericId(songId),
                    createSongItem(this.albumName, lyricsTransInfo.getName(),
                            lyricsTransInfo.getPath(), songType),
                    chorusInfo);
        } else {
            ChorusPartakeActivity.launch(this,
                    AppUtils.toNumericId(songId), null, null);
        }
    }

    @Override
    public void onPlaybackProgress(int position) {
        // Progress drops the songType offset: position 12000 with offset 2000 gives 10000.
        int progress = position - songType;
        currentPosition = position;

        if (durationMs == 0) {
            durationMs = MusicPlayer.getInstance().getDuration();
            // A player reporting duration 0 is treated as 300000 ms (five minutes).
            durationMs = durationMs == 0 ? 300000 : durationMs;

        }
        playerController.setProgress(progress);

        // A prelude ending before 3000 ms never gets a skip button. Otherwise the button shows
        // only until the last second before the prelude end.
        if (skipPreludeEnd != 0 && skipPreludeEnd < 3000) {
            skipButton.setVisibility(View.GONE);
        } else if (skipPreludeEnd != 0 && progress > 0) {
            if (progress + 1000 < skipPreludeEnd) {
                skipButton.setImageResource(R.drawable.skip_start_click);
                skipButton.setVisibility(View.VISIBLE);
            } else {
                skipButton.setVisibility(View.GONE);
            }
        } else {
            skipButton.setVisibility(View.GONE);
        }

        if (skipPreludeEnd != 0 && currentPosition > skipPreludeEnd) {
            updateSkipButton(progress);
        }

        // While the video page is visible, message 6 is throttled to one per 500 ms; the page
        // still gets every time update. Otherwise message 6 goes out on every tick.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            if (webController != null && webPageReady) {
                webController.callJsFunction("updateTime", currentPosition + "");
            }

            if (System.currentTimeMillis() - lastUpdateTime > 500) {
                lastUpdateTime = System.currentTimeMillis();
                uiHandler.sendEmptyMessage(6);
            }
        } else {
            uiHandler.sendEmptyMessage(6);
        }

    }

    @Override
    public void onStarted(String url) {
        // Only the start of the current song's own video URL switches the screen to the web view.
        if (url != null && currentSong != null && url.equals(currentSong.getVideoUrl())) {
            if (webView != null) {
                stopDanmakuTimer();
                if (viewFlipper != null) {
                    viewFlipper.setVisibility(View.GONE);
                }

                playerController.hideControls();
                webView.setVisibility(View.VISIBLE);
                if (webController != null) {
                    webController.invokeJs("updateTime");
                }

            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean isResume) {
        // Set before setDanmakuPlaying so that call sees the new state.
        danmakuEnabled = isResume;

        if (isResume) {
            playPauseIcon.setImageResource(R.drawable.online_player_play);

            if (skipPreludeEnd != 0 && currentPosition < skipPreludeEnd) {
                if (skipButton != null) {
                    skipButton
                            .setImageResource(R.drawable.skip_start_click);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
            setDanmakuPlaying(isResume);
        } else {
            playPauseIcon.setImageResource(R.drawable.online_player_pause);
            if (skipButton != null) {
                skipButton.setVisibility(View.GONE);
            }
            setDanmakuPlaying(isResume);

        }

        // The page receives "0" while playing and "1" when paused, matching onResult.
        if (webController != null && webPageReady) {
            if (isResume) {
                webController.callJsFunction("updateStatus", "0");
            } else {
                webController.callJsFunction("updateStatus", "1");
            }
        }
    }

    @Override
    public void onPlaybackRetry() {
        dismissLoadingDialog();
        restartPlayback();
    }

    @Override
    public void onSkipPreludeShown() {
        this.panelState = 1;
        this.skipButton.setImageResource(R.drawable.skip_start_click);
        resetProgress();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStack.getInstance().remove(this);
        overridePendingTransition(0, 0);
    }

    @Override
    public void setCurrentIndex(int po) {
        currentIndex = po;
        showClearCommentDialog();
    }

    @Override
    public void onResult(boolean resultBool) {
        webPageReady = resultBool;
        if (webController != null && resultBool) {
            // Player state 2 is reported to the page as playing.
            if (MusicPlayer.getInstance().getPlayState() == 2) {
                webController.callJsFunction("updateStatus", "0");
            } else {
                webController.callJsFunction("updateStatus", "1");
            }
        }
    }

    /**
     * playTimer is stored even when null or without a prelude. skipPreludeEnd changes only with a
     * positive prelude and an existing button: 15000 with offset 2000 gives 17000.
     */
    @Override
    public void setSkipPrelude(PreludeInfo sk) {
        this.playTimer = sk;
        if (sk != null && sk.preludeEnd > 0 && skipButton != null) {
            this.panelState = 1;
            skipPreludeEnd = sk.preludeEnd + songType;
            Logger.kLog("ytb--->>> showSkipPrelude sst:" + sk.preludeEnd + ",offset:" + songType + ",rsst:"
                    + skipPreludeEnd);
        }
    }

    /**
     * The task holds the activity through WeakAsyncTask. Its result is delivered through
     * postMessageIfActiveAlt.
     */
    @Override
    public void runBackgroundTask(ArrayList<String> tasks) {
        final WeakAsyncTask.Builder builder = WeakAsyncTask.Companion.of(this);
        final OnlinePlayerActivity activity = this;
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) target -> prepareTask(builder, target))
                .withAsyncExec(target -> activity.runTask(tasks, target))
                .withCallback((target, msg) -> postMessageIfActiveAlt(target, msg))
                .start();
    }

    /**
     * index must be valid in functionItems. Only button 1 starts the download.
     */
    public void showSendPetsDialog(final int index) {
        ConfirmDialog creditDialog =
                new ConfirmDialog(OnlinePlayerActivity.this,
                        new DialogClickListener() {

                            @Override
                            public void onClick(int which) {
                                if (which == 1) {
                                    OnlinePlayerActivity.this.downloadSong(index);
                                }
                            }

                        });
        creditDialog.setButtons(
                HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
                HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
        creditDialog.setTitle(AppUtils.getStringRes(R.string.online_player_send_pets_prompt));
        creditDialog.setMessage(String.format(AppUtils.getStringRes(R.string.online_player_send_pets_makesure),
                Integer.valueOf(functionItems.get(index).getAmount())));
        creditDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10000 refreshes userId before the result check, so a cancelled login still takes
        // effect.
        if (requestCode == 10000) {
            userId = UserSession.getInstance().getUserId();
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // An album update for this same song restarts the list from albumIndex -1 and skips the
        // other handling.
        if (requestCode == 291) {
            ArrayList<AlbumPhoto> values =
                    (ArrayList<AlbumPhoto>) data.getSerializableExtra("update_album");
            String intent_recid = data.getStringExtra("INTENT_RECID");
            if (AppUtils.toNumericId(songId) != null && AppUtils.toNumericId(songId).equals(intent_recid)
                    && values != null) {
                albumIndex = -1;
                playNextInList(playList);
                return;
            }
        }

        Logger.kLog("requestCode    " + requestCode);
        // Code 200 only closes the login dialog activity. Every other code refreshes userId and
        // the list adapter first.
        if (requestCode == 200) {
            ActivityStack.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
        } else {
            userId = UserSession.getInstance().getUserId();
            if (listAdapter != null) {
                listAdapter.setCurrentSong(isCurrentSong());
                listAdapter.notifyDataSetChanged();
            }

            if (requestCode == 101) {
                // Resumes the action that was pending when login was requested.
                if (pendingAction == 1) {
                    loadSongAsync();
                } else if (pendingAction == 2) {
                    resumeCollect();
                } else if (pendingAction == 3) {
                    resumeShare();
                } else if (pendingAction == 1) {
                    loadOrFetchData();
                }
            } else if (requestCode == 65) {
                if (data != null) {
                    ArrayList<String> delBarrageIdList = data.getStringArrayListExtra("delBarrageIdList");
                    if (null != delBarrageIdList) {
                        try {
                            if (delBarrageIdList.size() > 0 && barrageList != null && barrageList.size() > 0) {
                                // Iterating backwards keeps indices not yet visited valid after
                                // removal.
                                for (int i = barrageList.size() - 1; i >= 0; i--) {
                                    if (delBarrageIdList.contains(barrageList.get(i).id)) {
                                        barrageList.remove(i);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            } else if (activityResultHandler != null) {
                // Codes not handled above go to the share manager.
                activityResultHandler.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // hideControlAnimation has no fillAfter, so the negative bottom padding keeps the bar
        // off-screen once the animation is cleared.
        if (animation == hideControlAnimation) {
            autoPlay = false;
            animating = false;

            controlBar.setPadding(0, 0, 0, -bottomPadding);
            controlBar.clearAnimation();

            if (null != contentContainer) {
                contentContainer.setPadding(0, 0, 0, 0);
                contentContainer.clearAnimation();
            }

            footerBar.clearAnimation();
            footerBar.setVisibility(View.GONE);
            // Message 111 is scheduled only after the controls are shown, so a pending one is
            // dropped once they are hidden.
            danmakuHandler.removeMessages(111);

        } else if (animation == showFooterAnimation) {
            autoPlay = true;
            animating = false;

            controlBar.clearAnimation();

            if (null != contentContainer) {
                contentContainer.setPadding(0, 0, 0, bottomPadding);
                contentContainer.clearAnimation();
            }

            footerBar.clearAnimation();
            // Each show cancels any pending 222. It also restarts the 5 s timer for 111 unless the
            // controls are pinned visible.
            danmakuHandler.removeMessages(222);

            if (!keepControlsVisible) {
                danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            }
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The content's bottom padding is animated alongside the slide with the same duration, so
        // the content follows the bar.
        if (animation == hideControlAnimation) {
            if (contentContainer == null) {
                return;
            }

            ObjectAnimator animator =
                    ObjectAnimator.ofInt(contentContainer, "paddingBottom", 0);
            animator.setDuration(animation.getDuration());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    contentContainer.setPadding(
                            contentContainer.getPaddingLeft(),
                            contentContainer.getPaddingTop(),
                            contentContainer.getPaddingRight(), padding);
                }
            });

            animator.start();
        } else if (animation == showFooterAnimation) {

            if (contentContainer == null) {
                return;
            }

            ObjectAnimator animator =
                    ObjectAnimator.ofInt(contentContainer, "paddingBottom", bottomPadding);
            animator.setDuration(animation.getDuration());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    contentContainer.setPadding(
                            contentContainer.getPaddingLeft(),
                            contentContainer.getPaddingTop(),
                            contentContainer.getPaddingRight(), padding);
                }
            });

            animator.start();
        }
    }
}
