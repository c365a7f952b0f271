package com.app.hero.ui.onlineplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import adapter.SongListAdapter;

import album.AlbumPhoto;

import app.async.WeakAsyncTask;

import attention.AttentionApi;

import billing.GoogleBillingHelper;

import app.callback.TaskCallback;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.player.kt.PriviNixDownloadActivity;
import com.app.hero.ui.webview.WebViewCallback;

import danmaku.DanmakuSource;

import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.LoadingDialog;
import dialog.PopupListener;
import app.dialog.ReportHelper;

import download.SongDownloadInfo;

import exception.DataException;
import exception.NetworkException;

import java.io.File;
import java.util.ArrayList;

import link.LinkListener;

import app.chorus.download.NetworkInit;
import app.chorus.download.SessionManager;
import app.chorus.download.ShareManager;
import app.chorus.download.UserSession;

import model.ApiResult;
import model.BarrageItem;
import model.MenuItem;

import app.payment.SongPayListener;

import playback.PlaybackHost;

import player.MusicPlayer;

import progress.ProgressListener;

import app.api.RecordApi;

import share.BridgeRequest;

import song.FunctionItem;
import song.LyricsInfo;
import song.PlayInfo;
import song.SongDetail;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.Logger;

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, GoogleBillingHelper, SeekBar.OnSeekBarChangeListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, ProgressListener, WebViewCallback, LinkListener, View.OnTouchListener,
        PlayerController.PlayerListener, Animation.AnimationListener, PopupListener.Callback, PlaybackHost.Callback, EditLayoutView.EditListener,
        LoadingDialog.LoadingCallback {
    private EditLayoutView editLayout;
    private PlayerController playerController;
    private final int pollDelay;
    private final int maxDuration;
    private final int stepCount;
    private final int refreshInterval;
    private final int pageSize;
    private final String commentLabel;
    private final String chorusLabel;
    private boolean commentsEnd;
    private boolean chorusEnd;
    private boolean isLoading;
    private boolean detailLoaded;
    private boolean canPriviNix;
    private boolean favorited;
    private boolean isPrepared;
    private String recordUrl;
    private String userId;
    private boolean hasCachedDetail;
    private int pageCount;
    private int currentPosition;
    private int commentPageIndex;
    private int bufferedSeconds;
    private int songType;
    private int chorusType;
    private String songId;
    private String songName;
    private String shareTitle;
    private String artistName;
    private String shareUrl;
    private String playUrl;
    private PlayInfo currentSong;
    private SongDetail cachedSongInfo;
    private LyricsInfo lyricsInfo;
    private LyricsInfo lyricsTransInfo;
    private Handler timerHandler;
    private SongListAdapter listAdapter;
    private CustomListView songListView;
    private TextView favCountView;
    private TextView shareCountView;
    private TextView privinixButtonText;
    private ImageView privinixIcon;
    private ImageView playPauseIcon;
    private TextView currTimeView;
    private TextView durationView;
    private SeekBar progressBar;
    private LinearLayout headerLayout;
    private LinearLayout bottomBar;
    private int attentState;
    private LinearLayout actionLayout;
    private MyViewFlipper viewFlipper;
    private ImageView albumImageOne;
    private ImageView albumImageTwo;
    private boolean pollingActive;
    private ArrayList<AlbumPhoto> playList;
    private TextView commentTipView;
    private TextView chorusChipView;
    private View commentPanel;
    private ImageView commentIcon;
    private ImageView chorusIcon;
    private View emptyPanel;
    private TextView emptyText;
    private ShareManager shareManager;
    private AttentionApi commentPresenter;
    private ImageView skipButton;
    private ArrayList<FunctionItem> functionItems;
    private TextView artistText;
    private TextView songNameView;
    private ArrayList<BarrageItem> barrageList;
    private boolean danmakuEnabled;
    ActionMenu chorusDialog;
    private Runnable danmakuRunnable;
    private ConfirmDialog lyricRequest;
    Handler uiHandler;
    private Handler delayHandler;
    private Runnable delayRunnable;

    private void reloadPrimary() {
        showLoading();
        chorusEnd = false;
        // State is reset before the null check, so it is cleared even when there is no song to
        // fetch.
        bufferedSeconds = 1;
        if (currentSong == null) {
            return;
        }
        new Thread(() -> fetchRelatedSongs()).start();
    }
    private void reportSong() {
        ReportHelper reporter = new ReportHelper(this);
        // Without a current song the report uses subject id "0".
        String subjectId = currentSong != null ? currentSong.getRecordId() : "0";
        reporter.setReportInfo(userId, subjectId, 3, 0, "0", "0", "", "");
        reporter.showReasonDialog();
    }
    // Every 100 ms, shows the barrage items that are within 500 ms of the playback position.
    private void startPlayPolling() {
        // Bound to the main looper, so renderBarrage runs on the UI thread.
        delayHandler = new Handler(Looper.getMainLooper());
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                if (danmakuEnabled && barrageList != null && barrageList.size() > 0) {
                    try {
                        for (int i = 0; i < barrageList.size(); i++) {
                            BarrageItem item = barrageList.get(i);
                            if (item != null) {
                                DanmakuSource source = item.danmaku;
                                // An expired source is cleared so the item can be rendered again
                                // if playback passes its time once more. Items with sourceId -1
                                // are never cleared here.
                                if (source != null && source.sourceId != -1 && source.isExpired()) {
                                    item.danmaku = null;
                                }
                                // With a 500 ms window and a 100 ms tick, an item stays eligible
                                // for about ten ticks. For example, time 12000 and position 11600
                                // differ by 400, so it renders. The null check stops a second
                                // render while its source is still live.
                                if (Math.abs(item.time - currentPosition) <= 500L && item.danmaku == null) {
                                    renderBarrage(item);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Reposts itself, so the loop runs until the callback is removed from
                // delayHandler. Exceptions in the scan are swallowed, so the repost still happens.
                delayHandler.postDelayed(delayRunnable, 100L);
            }
        };
        delayHandler.postDelayed(delayRunnable, 100L);
    }
    private void initViews() {
        favCountView = findViewById(R.id.support_tv);
        shareCountView = findViewById(R.id.share_tv);
        privinixButtonText = findViewById(R.id.privinix_tv);
        privinixIcon = findViewById(R.id.privinix_iv);
        findViewById(R.id.support_layout).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.rank_layout).setOnClickListener(this);
        findViewById(R.id.list_layout).setOnClickListener(this);
        findViewById(R.id.privinix_layout).setOnClickListener(this);
        editLayout = findViewById(R.id.editlayout);
    }
    private void reloadSecondary() {
        showLoading();
        commentsEnd = false;
        // Paging restarts at page 1 and the end flag is cleared before the song check.
        commentPageIndex = 1;
        if (currentSong == null) {
            return;
        }
        new Thread(() -> fetchComments()).start();
    }
    private void showConfirmDialog(String message) {
        // A dialog that is already showing returns early, before the playlist is touched. This
        // keeps a second call from adding the song twice.
        if (lyricRequest != null && lyricRequest.isShowing()) {
            return;
        }
        // Captured before any change, so a confirm removes the song only if this dialog added it.
        final boolean inPlayList = MusicPlayer.getInstance().containsSong(songId);
        if (inPlayList) {
            favorited = true;
            updateButtonsState();
        } else {
            MusicPlayer.getInstance().addSong(songId);
            MusicPlayer.getInstance().savePlayList();
        }
        lyricRequest = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onDialogClick(int which) {
                if (which == 1) {
                    if (!inPlayList) {
                        removeFromPlayList();
                    }
                }
            }

        });
        lyricRequest.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        lyricRequest.setMessage(message);
        lyricRequest.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        lyricRequest.show();
    }
    private void startPriviNixDownload(int index) {
        SongDownloadInfo item = new SongDownloadInfo();
        item.coverUrl = getCoverUrl(index);
        item.displayName = getDisplayName(index);
        // currentSong must be non-null before this is called.
        item.setOriginalId(currentSong.getOriginalId());
        item.songTitle = getSongTitle(index);
        item.chorusFlag = "1";
        item.songName = currentSong.getSongName();
        item.progress = 0;
        item.singerName = currentSong.getSingerName();
        item.localPath = null;
        item.artistName = getSongArtist(index);
        // Record type 2 always uses the main audio. Otherwise index 1 picks the accompaniment and
        // index 2 the audio. Any other index leaves audioUrl unset.
        if (currentSong.getRecordType() == 2) {
            item.audioUrl = currentSong.getAudioUrl();
        } else if (index == 1) {
            item.audioUrl = currentSong.getAccompanyUrl();
        } else if (index == 2) {
            item.audioUrl = currentSong.getAudioUrl();
        }
        item.privinixId = currentSong.getPriviNixId();
        item.midiUrl = currentSong.getMidiUrl();
        item.songLength = currentSong.getSongLength();
        item.fromType = 2;
        item.lyricUrl = currentSong.getLyricUrl();
        Logger.getInstance().debugLog("歌词url " + currentSong.getLyricUrl());
        PriviNixDownloadActivity.LAUNCHER.start(item, this);
    }
    private void resetViews() {
        artistText.setText(AppUtils.getStringRes(R.string.loading));
        songNameView.setText(AppUtils.getStringRes(R.string.loading));
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        if (albumImageOne != null) {
            albumImageOne.setImageResource(R.drawable.online_player_bg1);
        }
        if (albumImageTwo != null) {
            albumImageTwo.setImageResource(R.drawable.online_player_bg2);
        }
        if (viewFlipper != null) {
            // showNext switches the flipper to its other album image.
            viewFlipper.showNext();
            viewFlipper.postInvalidate();
        }
        // playerController must already be set, because unlike the views above it is not
        // null-checked.
        playerController.reset();
        if (favCountView != null) {
            favCountView.setText("0");
        }
        if (shareCountView != null) {
            shareCountView.setText("0");
        }
        if (playPauseIcon != null) {
            playPauseIcon.setImageResource(R.drawable.online_player_pause);
        }
        if (currTimeView != null) {
            currTimeView.setText("00:00");
        }
        if (durationView != null) {
            durationView.setText("00:00");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (commentTipView != null) {
            // The "num" placeholder in the label is replaced with the count, here 0.
            commentTipView.setText(commentLabel.replace("num", "0"));
        }
        if (chorusChipView != null) {
            chorusChipView.setText(chorusLabel.replace("num", "0"));
            chorusChipView.setVisibility(View.GONE);
        }
        if (commentPanel != null) {
            commentPanel.setVisibility(View.VISIBLE);
        }
        if (emptyPanel != null) {
            emptyPanel.setVisibility(View.GONE);
        }
        if (chorusIcon != null) {
            chorusIcon.setVisibility(View.GONE);
        }
        if (commentIcon != null) {
            commentIcon.setVisibility(View.GONE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(AppUtils.getStringRes(R.string.loading));
        }
        if (listAdapter != null) {
            listAdapter.setComments(null);
            listAdapter.setHotComments(null);
            listAdapter.notifyDataSetChanged();
        }
        if (songListView != null) {
            songListView.setSelection(0);
        }
        updateButtonsState();
    }
    private void refreshSongData() {
        refreshLikeCount();
        loadCachedSongInfo();
        // A cached detail is shown first through message 1. A fresh load always follows, cache or
        // not.
        if (cachedSongInfo != null) {
            hasCachedDetail = true;
            songType = cachedSongInfo.getSongType();
            loadDanmakuSources(cachedSongInfo.getSourceUrl(), cachedSongInfo.getSourceId());
            collectSongInfo();
            uiHandler.sendEmptyMessage(1);
        }
        loadSongAsync(songId);
    }
    private void shareSong() {
        if (currentSong == null) return;
        if (shareManager == null) {
            shareManager = new ShareManager(this);
        }
        shareManager.shareOnlineSong(new BridgeRequest(currentSong.getCoverUrl(), 1, shareTitle, shareUrl, currentSong.getAvatarUrl(), playUrl, songName, songId));
    }
    private void showClearCommentDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onDialogClick(int which) {
                if (which != 1) {
                    return;
                }
                WeakAsyncTask.Builder task = WeakAsyncTask.Companion.runAsync(OnlinePlayerActivity.this);
                // Cancelling the progress dialog cancels the background task.
                task.onPreExecute((TaskCallback<OnlinePlayerActivity>) activity -> activity.showProgress(() -> task.cancel()))
                        .doInBackground(activity -> buildClearCommentMessage())
                        .onPostExecute((activity, message) -> {
                            // Post-execute work is skipped once the activity is finishing or
                            // destroyed.
                            if (!activity.isFinishing() && !activity.destroyed) {
                                activity.dismissProgress();
                                activity.postToUiThread(message);
                            }
                        }).execute();
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(getResources().getString(R.string.clear_comment));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.show();
    }
    private void saveSongInfo(PlayInfo info) {
        if (info == null) return;
        SongDetail detail = new SongDetail();
        detail.setSongId(songId);
        detail.setAudioUrl(info.getAudioUrl());
        detail.setSongName(info.getSongName());
        detail.setOriginalId(info.getOriginalId());
        detail.setUserId(info.getUserId());
        detail.setPartnerId(info.getPartnerId());
        detail.setSingerName(info.getSingerName());
        detail.setRecordType(info.getRecordType());
        detail.setPriviNixId(info.getPriviNixId());
        detail.setRecordTime(info.getRecordTime());
        detail.setSongLength(info.getSongLength());
        detail.setLyricUrl(info.getLyricUrl());
        detail.setLyricType(info.getLyricType());
        detail.setNickname(info.getNickname());
        detail.setAvatarUrl(info.getAvatarUrl());
        detail.setLikeCount(info.getLikeCount());
        detail.setPlayCount(info.getPlayCount());
        detail.setDescription(info.getDescription());
        // Partner fields are copied only when partnerId is non-blank.
        if (info.getPartnerId() != null && info.getPartnerId().trim().length() > 0) {
            detail.setPartnerNickname(info.getPartnerNickname());
            detail.setPartnerAvatarUrl(info.getPartnerAvatarUrl());
        }
        detail.setVideoUrl(info.getVideoUrl());
        detail.setFavorited(favorited);
        NetworkInit.getInstance().saveSongDetail(detail);
        String playingSongId = MusicPlayer.getInstance().getCurrentSongId();
        // The player's title and artist are updated only when this song is the one currently
        // playing.
        if (playingSongId != null && detail.getSongId() != null && playingSongId.equals(detail.getSongId())) {
            MusicPlayer.getInstance().updateSongInfo(detail.getSongName(), detail.getNickname());
        }
        LyricsInfo lyrics = new LyricsInfo();
        lyrics.setUserId(info.getUserId());
        lyrics.setNickname(info.getNickname());
        lyrics.setAvatarUrl(info.getAvatarUrl());
        NetworkInit.getInstance().saveUser(lyrics);
        if (lyricsInfo != null) {
            String name = lyricsInfo.getNickname();
            String newName = info.getNickname();
            // The stored user is updated only when a cached user exists and the new nickname is
            // non-null and different.
            if (newName != null && !newName.equals(name)) {
                NetworkInit.getInstance().updateUser(info.getUserId(), newName, info.getAvatarUrl());
            }
        }
        if (info.getPartnerId() != null && info.getPartnerId().trim().length() > 0) {
            LyricsInfo transInfo = new LyricsInfo();
            transInfo.setUserId(info.getPartnerId());
            transInfo.setNickname(info.getPartnerNickname());
            transInfo.setAvatarUrl(info.getPartnerAvatarUrl());
            NetworkInit.getInstance().saveUser(transInfo);
            if (lyricsTransInfo != null) {
                String name2 = lyricsTransInfo.getNickname();
                String newName2 = info.getPartnerNickname();
                // Same rule for the partner: update only on a changed, non-null nickname.
                if (newName2 != null && !newName2.equals(name2)) {
                    NetworkInit.getInstance().updateUser(info.getPartnerId(), newName2, info.getPartnerAvatarUrl());
                }
            }
        }
    }
    private void loadSongAsync(String id) {
        new Thread(() -> fetchSongInfo(id)).start();
    }
    private void showChorusDialog() {
        // Any previous menu is dismissed first, so menus never stack.
        if (chorusDialog != null) {
            chorusDialog.dismiss();
            chorusDialog = null;
        }
        chorusDialog = new ActionMenu(this, index -> onChorusTypeSelected(index));
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(1, AppUtils.getStringRes(R.string.dialog_chorus_two)));
        items.add(new MenuItem(2, AppUtils.getStringRes(R.string.dialog_chorus_many)));
        chorusDialog.setItems(items);
        chorusDialog.show();
    }
    private boolean isChorusType() {
        if (currentSong == null) return false;
        // Record types 2 and 3 count as chorus. With no song the answer is false.
        return currentSong.getRecordType() == 2 || currentSong.getRecordType() == 3;
    }
    private void tryLoadComments() {
        if (currentSong == null) return;
        // isLoading is set before the thread starts, so repeated scroll callbacks cannot start
        // duplicate loads.
        if (chorusEnd || isLoading) return;
        isLoading = true;
        new Thread(() -> fetchMoreRelated()).start();
    }
    private void updateSkipButton(int progress) {
        if (skipButton == null) return;
        if (isInSkipRange(progress)) {
            skipButton.setImageResource(R.drawable.skip_mid_click);
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
    }
    private Message buildSegmentMessage(int index) {
        Message msg = Message.obtain();
        // -1000 is the default. It survives only when no branch below assigns a code.
        msg.what = -1000;
        try {
            // Index 0 sends function id 0 and never reads functionItems. Any other index must be a
            // valid position in functionItems.
            ApiResult result = getUrlApi().unlockFunction(songId, UserSession.getInstance().getUserId(), index == 0 ? 0 : functionItems.get(index).getId(), artistName);
            if (result != null) {
                // A code of -99 maps to 18 whatever the index. Any thrown exception maps to 1.
                if (result.code == -99) {
                    msg.what = 18;
                } else {
                    if (result.message != null && result.message.trim().length() > 0) {
                        msg.obj = result.message;
                    }
                    if (index == 0) {
                        if (result.code == 0) {
                            msg.what = 2;
                        } else {
                            msg.what = 3;
                        }
                    } else {
                        if (result.code == 0) {
                            msg.what = 11;
                            msg.arg1 = functionItems.get(index).getType();
                        } else if (result.code == 3) {
                            msg.what = 13;
                        } else {
                            msg.what = 12;
                        }
                    }
                }
            } else if (index == 0) {
                msg.what = 3;
            } else {
                msg.what = 12;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 1;
        }
        return msg;
    }
    private boolean isPlaylistItemCached() {
        boolean cached = false;
        try {
            // Any failure counts as not cached, whether that is a missing playlist, an index out
            // of range or a null path.
            String path = DataCache.instance.getAlbumPathByUrl(playList.get(getNextIndex()).getUrl(), false);
            File file = new File(path);
            cached = file.exists();
        } catch (Exception e) {
        }
        return cached;
    }
    private void tryLoadDetail() {
        if (currentSong == null) return;
        if (commentsEnd || isLoading) return;
        // No paging while emptyText is visible, which means the list is still loading or empty.
        if (emptyText != null && emptyText.getVisibility() == View.VISIBLE) return;
        isLoading = true;
        new Thread(() -> loadMoreComments()).start();
    }
    private Message buildPriviNixMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (commentPresenter == null) {
            commentPresenter = new AttentionApi();
        }
        // attentState 1 or 2 cancels the attention, and any other state adds it.
        if (attentState == 1 || attentState == 2) {
            String result = commentPresenter.cancelAttention(userId, artistName, artistName);
            // The cancel result must be a numeric string, or parseInt throws. Codes other than -1,
            // 0 and 1 leave msg.what at -1000.
            int code = Integer.parseInt(result);
            if (code == -1) {
                msg.what = 15;
            } else if (code == 0) {
                msg.what = 17;
            } else if (code == 1) {
                msg.what = 16;
            }
        } else {
            ApiResult result = commentPresenter.addAttention(userId, artistName);
            if (result != null) {
                if (result.code == 0) {
                    msg.what = 10;
                } else if (!SessionManager.getInstance().handleError(result)) {
                    if (result.code == -1) {
                        msg.what = 15;
                    } else if (result.code == 1) {
                        msg.what = 11;
                    } else if (result.code == 2) {
                        msg.what = 12;
                    } else if (result.code == 3) {
                        msg.what = 13;
                    } else if (result.code == 4) {
                        msg.what = 14;
                    }
                }
            } else {
                // A null add result is reported as code 11, the same as result code 1.
                msg.what = 11;
            }
        }
        return msg;
    }
    private boolean isSongIdEmpty() {
        // Null, blank and "0" all count as empty. The check reads userId.
        return userId == null || userId.trim().length() == 0 || "0".equals(userId);
    }
    private void loadCachedSongInfo() {
        cachedSongInfo = NetworkInit.getInstance().getSongDetail(songId);
    }
    private void startPolling() {
        pollingActive = true;
        if (timerHandler == null) {
            // The HandlerThread is created once and reused. Later calls remove any queued
            // danmakuRunnable first, so only one copy is ever pending.
            HandlerThread thread = new HandlerThread("myThread");
            thread.start();
            timerHandler = new Handler(thread.getLooper());
        } else {
            timerHandler.removeCallbacks(danmakuRunnable);
        }
        timerHandler.post(danmakuRunnable);
    }
    private Message buildUploadMessage(ArrayList<String> uris) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // Any exception, including one from a null commentPresenter, is reported as 114, the
            // same as a failed upload.
            boolean success = commentPresenter.upload(uris, artistName);
            if (success) {
                msg.what = 113;
            } else {
                msg.what = 114;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 114;
        }
        return msg;
    }
    private boolean isCurrentSong() {
        // Only userId is trimmed before comparing. The song's user id must match exactly.
        if (userId != null && currentSong != null && currentSong.getUserId() != null && userId.trim().equals(currentSong.getUserId())) {
            return true;
        }
        return false;
    }
    private void loadComments() {
        emptyText.setText(AppUtils.getStringRes(R.string.OP_sorting_waiting));
        emptyText.setVisibility(View.VISIBLE);
        commentsEnd = false;
        commentPageIndex = 1;
        // The waiting text and paging reset are applied even when no song is loaded.
        if (currentSong == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Snapshot of pageCount taken when this request starts, compared against the live
                // value once the result arrives.
                int requestPage = pageCount;
                // A chorusType of 2 maps to request type 1, and every other value maps to 2. This
                // local shadows the songType field.
                int songType = 2 == chorusType ? 1 : 2;
                try {
                    // Always requests the first page of 10 items. Message 20 carries the page, and
                    // 21 reports a null result or a failure.
                    RecordApi.CommentPage younglist = getUrlApi().getCommentPage(AppUtils.toNumericId(songId), "0", songType, 1, 10);
                    // pageCount is read again after the request returns. If another load changed
                    // it in the meantime, this response is dropped so stale comments never reach
                    // the list. Network and data failures follow the same rule.
                    if (pageCount == requestPage) {
                        if (younglist == null) {
                            uiHandler.sendEmptyMessage(21);
                        } else {
                            Message msg = uiHandler.obtainMessage();
                            msg.obj = younglist;
                            msg.what = 20;
                            uiHandler.sendMessage(msg);
                        }
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    if (pageCount == requestPage) {
                        uiHandler.sendEmptyMessage(21);
                    }
                } catch (DataException e) {
                    if (pageCount == requestPage) {
                        uiHandler.sendEmptyMessage(21);
                    }
                }
            }
        }).start();
    }
}
