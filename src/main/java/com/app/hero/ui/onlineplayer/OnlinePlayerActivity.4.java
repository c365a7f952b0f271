package com.app.hero.ui.onlineplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.family.QRCodeActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewCallback;

import danmaku.DanmakuCallback;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2;
import app.dialog.DialogClickListener;
import app.dialog.LoadingDialog;
import dialog.SelectDialog;
import java.util.ArrayList;
import java.util.HashMap;
import link.LinkListener;
import app.login.ActivityNavigator;
import master.flame.danmaku.ui.widget.DanmakuView;
import menu.ActionDialog;
import app.payment.SongPayListener;
import player.MusicPlayer;
import session.LiveIntent;
import app.chorus.download.UserSession;
import song.SongCallback;
import app.util.DialogManager;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import util.ResourceTextHelper;
import app.util.SpannableTextFormatter;

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, SongCallback, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, DanmakuCallback, WebViewCallback, LinkListener, View.OnTouchListener, PlayerController.PlayerListener, Animation.AnimationListener, SelectDialog.SelectListener, ActionDialog.ActionListener, EditLayoutView.EditListener, LoadingDialog.LoadingListener {

    private static final int MSG_GET_SONG_SUCCESS = 1;
    private static final int MSG_GET_RECORD_SUCCESS = 2;
    private static final int MSG_GET_RECORD_FAIL = 3;
    private static final int MSG_UPDATE_PLAY_TIME = 6;
    private static final int MSG_GET_COMMENTS_SUCCESS = 7;
    private static final int MSG_GET_COMMENTS_FAIL = 8;
    private static final int MSG_GET_COMMENTS_RESULT_FAIL = 9;
    private static final int MSG_GET_COMMENTS_NO_DATA = 101;
    private static final int MSG_UPDATE_LIST = 10;
    private static final int MSG_UPDATE_COMMENT_LIST = 20;
    private static final int MSG_COMMENT_LOAD = 11;
    private static final int MSG_COMMENT_LOAD_FAIL = 12;
    private static final int MSG_UPDATE_SONG_LIST = 13;
    private static final int MSG_GET_CHORUS_SUCCESS = 22;
    private static final int MSG_SORT_CHORUS_FAIL = 21;
    private final int defaultMode;
    private String songId;
    private View footerView;
    private PlayerController playerController;
    private EditLayoutView editLayout;
    private LinearLayout contentLayout;
    private TextView messageView;
    private adapter.SongListAdapter listAdapter;
    private final int maxDuration;
    private int pageCount;
    private int durationMs;
    private boolean flagOne;
    private boolean flagTwo;
    private boolean isLoading;
    private boolean commentsEnd;
    private boolean chorusEnd;
    private int commentPageIndex;
    private media.PlayInfo currentSong;
    private boolean detailLoaded;
    private boolean favorited;
    private int attentState;
    private int bufferedSeconds;
    private ArrayList<album.AlbumPhoto> playList;
    // album covers and flipping state
    private final int[] backgroundIds;
    private ImageView albumImageOne;
    private ImageView albumImageTwo;
    private String cachedSongId;
    private MyViewFlipper viewFlipper;
    private int chorusType;
    private boolean isBarrageOn;
    private String lyricsUrl;
    private boolean canPriviNix;
    private boolean canChorus;
    private boolean flagTen;
    private TextView nameText;
    private TextView descText;
    private TextView dateText;
    private TextView statusTimeView;
    private TextView privinixButtonText;
    private ImageView privinixIcon;
    private Button attentButton;
    private String userId;
    private boolean flagThirteen;
    private boolean commentsLoaded;
    private ArrayList<comment.Comment> commentList;
    private media.SongInfo cachedSongInfo;
    private ImageView downloadButton;
    private TextView emptyText;
    private LinearLayout bottomBar2;
    private String artistName2;
    private LinearLayout actionLayout;
    private ImageView iconFive;
    private DanmakuView danmakuView;
    private parser.DanmakuLoader danmakuLoader;
    private barrage.DanmakuConfig danmakuConfig;
    private ImageView barrageControlButton;
    Handler uiHandler;
    /**
     * This request code is used only for the barrage settings screen opened from the menu.
     */
    private static final int REQUEST_CODE_BARRAGE_SETTING = 65;
    private final int loginRequestCode;
    // 登录入口
    private ConfirmDialog2 loginDialog;
    private ConfirmDialog2.ConfirmDialogListener loginDialogListener;

    /**
     * This runs for every uiHandler message. Once the activity is destroyed, all messages, and
     * null ones, are dropped so no view is touched. Throughout, pageCount 1 selects the comment
     * strings and views, and any other value the chorus ones.
     */
    private void dispatchMessage(Message msg) {
        if (destroyed) {
            return;
        }
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_GET_SONG_SUCCESS: {
                dismissLoadingDialog();
                String currentUserId = UserSession.getInstance().getUserId();
                updateSongUi();
                refreshLayoutState();
                updateSongInfoPanel();
                if (cachedSongInfo != null) {
                    String ownerId = cachedSongInfo.getUserId();
                    // Playback is refused when openState is 0 and the viewer is not logged in
                    // (null or blank id) or differs from the owner. If the owner id is null, a
                    // logged-in viewer passes this check and playback starts.
                    if (cachedSongInfo.getOpenState() == 0 && (currentUserId == null || currentUserId.trim().length() <= 0 || (ownerId != null && !currentUserId.equals(ownerId)))) {
                        showConfirmDialog(ResourceTextHelper.getStringRes(R.string.song_no_support_player));
                    } else {
                        MusicPlayer.getInstance().setSource(cachedSongInfo.getSource());
                        playerController.setDuration(durationMs);
                        playerController.setSongData(songId, cachedSongInfo.getPlayPath());
                        playerController.start();
                    }
                }
                break;
            }
            case MSG_GET_RECORD_SUCCESS:
                dismissLoadingDialog();
                if (currentSong != null) {
                    String currentUserId = UserSession.getInstance().getUserId();
                    String ownerId = currentSong.getUserId();
                    // Unlike the song path, a null owner id always blocks here, whatever openState
                    // is, and the server-provided tip is shown.
                    if ((currentSong.getOpenState() == 0 && (currentUserId == null || currentUserId.trim().length() <= 0 || (ownerId != null && !currentUserId.equals(ownerId)))) || ownerId == null) {
                        updateSongInfoUi();
                        showConfirmDialog(currentSong.tip);
                    } else if (currentSong.getStatus() == 2) {
                        updateSongInfoUi();
                        if (currentSong.getType() == 1) {
                            showConfirmDialog(ResourceTextHelper.getStringRes(R.string.rec_del));
                        } else if (currentSong.getType() == 2) {
                            showConfirmDialog(ResourceTextHelper.getStringRes(R.string.org_chorus_rec));
                        } else {
                            showConfirmDialog(ResourceTextHelper.getStringRes(R.string.rec_del));
                        }
                    } else if (currentSong.getStatus() == 1) {
                        MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.load_song_info_fail));
                    } else if (currentSong.getStatus() == 0) {
                        updateSongInfoUi();
                        updateCountViews();
                        updateRecordInfoPanel();
                        attentButton.setOnClickListener(this);
                        attentState = currentSong.followState;
                        updateFollowButton(attentState);
                        updatePriviNixButton();
                        updateSongInfoViews();
                        initWebView();
                        commentList = currentSong.getComments();
                        reloadSecondary();
                        // When flagThirteen is set, the player's source is left as it was, but the
                        // record info below is still always set.
                        if (!flagThirteen) {
                            MusicPlayer.getInstance().setSource(currentSong.getSource());
                        }
                        MusicPlayer.getInstance().setRecordInfo(currentSong.getRecordId(), currentSong.getSongId(), currentSong.getType());
                        Logger.kLog("online player--->>> id:" + currentSong.getSongId() + ",name:" + currentSong.getSongName() + ",type:" + currentSong.getSongType());
                        playerController.setRecordData(artistName2, songId, currentSong.getPlayPath(), currentSong.getPlayParams(), currentSong.getSongType());
                        loadSearchList(songId, currentSong.getUserId(), currentSong.getSearchKey());
                        refreshLayoutState();
                    }
                }
                // This is sent on every record outcome, including blocked, deleted and status 1,
                // so the refresh indicator and footer always settle. It carries no obj, so on page
                // 1 commentsEnd becomes true and on any other page chorusEnd becomes true.
                uiHandler.sendEmptyMessage(MSG_GET_COMMENTS_SUCCESS);
                break;
            case MSG_GET_RECORD_FAIL:
                dismissLoadingDialog();
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                isLoading = false;
                contentLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                uiHandler.sendEmptyMessage(MSG_GET_COMMENTS_FAIL);
                break;
            case MSG_GET_COMMENTS_SUCCESS:
                finishRefresh();
                // The obj type decides the end-of-list flag. Anything else, including the null obj
                // of an empty message, marks the active list as ended.
                if (pageCount == 1) {
                    Object data = msg.obj;
                    if (data instanceof app.api.RecordApi.CommentPage) {
                        app.api.RecordApi.CommentPage commentPage = (app.api.RecordApi.CommentPage) data;
                        commentsEnd = !commentPage.hasMore;
                        if (currentSong != null) {
                            currentSong.setCommentCount(commentPage.commentCount);
                        }
                        updateSongInfoViews();
                    } else {
                        commentsEnd = true;
                    }
                } else {
                    Object data = msg.obj;
                    if (data instanceof app.api.RecordApi.ChorusInfo) {
                        chorusEnd = !((app.api.RecordApi.ChorusInfo) data).hasMore;
                    } else {
                        chorusEnd = true;
                    }
                }
                isLoading = false;
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // The footer stays in the layout but turns invisible when the active page has
                // nothing more to load, so it keeps its height.
                if (pageCount == 1 && commentsEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                if (pageCount == 2 && chorusEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                refreshComments();
                break;
            case MSG_GET_COMMENTS_FAIL:
                if (pageCount == 1) {
                    downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
                }
                emptyText.setText(ResourceTextHelper.getStringRes(R.string.net_error));
                emptyText.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_GET_COMMENTS_RESULT_FAIL:
                emptyText.setVisibility(View.VISIBLE);
                if (pageCount == 1) {
                    downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
                    emptyText.setText(ResourceTextHelper.getStringRes(R.string.get_comment_fail));
                } else {
                    emptyText.setText(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
                }
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_GET_COMMENTS_NO_DATA:
                emptyText.setVisibility(View.VISIBLE);
                if (pageCount == 1) {
                    downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
                    emptyText.setText(ResourceTextHelper.getStringRes(R.string.no_comment));
                } else {
                    emptyText.setText(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
                }
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_UPDATE_PLAY_TIME:
                // Progress and the time label advance only while both flagOne and flagTwo are set;
                // otherwise the tick is ignored.
                if (flagOne && flagTwo) {
                    playerController.updateProgress();
                    updateCurrentTime();
                }
                break;
            case MSG_UPDATE_LIST:
                handleListMessage(msg);
                isLoading = false;
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (pageCount == 1 && commentsEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                if (pageCount == 2 && chorusEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                refreshComments();
                break;
            case MSG_UPDATE_COMMENT_LIST:
                finishRefresh();
                Object commentsObj = msg.obj;
                if (commentsObj instanceof app.api.RecordApi.CommentPage) {
                    app.api.RecordApi.CommentPage commentsList = (app.api.RecordApi.CommentPage) commentsObj;
                    if (currentSong != null) {
                        currentSong.setCommentCount(commentsList.commentCount);
                    }
                    updateSongInfoViews();
                    commentList = commentsList.comments;
                    if (commentsList.hasMore) {
                        commentsEnd = false;
                    } else {
                        commentsEnd = true;
                    }
                }
                isLoading = false;
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (pageCount == 1 && commentsEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                // chorusType flips between 1 and 2 each time a comment list arrives, and the arrow
                // drawable follows it: 2 becomes 1 with online_play_up. Any other value, including
                // 0, becomes 2 with online_play_down. The next loadMoreComments sends the new
                // value.
                if (2 == chorusType) {
                    chorusType = 1;
                    downloadButton.setBackgroundResource(R.drawable.online_play_up);
                } else {
                    chorusType = 2;
                    downloadButton.setBackgroundResource(R.drawable.online_play_down);
                }
                refreshComments();
                break;
            case MSG_COMMENT_LOAD:
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                isLoading = false;
                showMessage(ResourceTextHelper.getStringRes(R.string.net_error));
                break;
            case MSG_COMMENT_LOAD_FAIL:
                if (pageCount == 1) {
                    MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.get_comment_fail));
                    showMessage(ResourceTextHelper.getStringRes(R.string.get_comment_fail));
                } else {
                    MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
                    showMessage(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
                }
                isLoading = false;
                break;
            case MSG_UPDATE_SONG_LIST:
                // The next list entry is played only under the same two flags as the progress
                // tick.
                if (flagOne && flagTwo) {
                    playNextInList(playList);
                }
                break;
            case MSG_GET_CHORUS_SUCCESS:
                reloadSecondary();
                break;
            case MSG_SORT_CHORUS_FAIL:
                finishRefresh();
                MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.OP_sort_fail_promt));
                break;
        }
    }

    /**
     * pageCount is captured before the request, and a result is posted only if pageCount still
     * matches afterwards. A page switch during the request therefore drops the reply instead of
     * filling the wrong list. isLoading is cleared in finally on every path, including exceptions
     * not caught here.
     */
    private void loadMoreComments() {
        int previousPageNo = pageCount;
        try {
            String lastCommentId = "0";
            if (commentList != null) {
                comment.Comment lastComment = commentList.get(commentList.size() - 1);
                lastCommentId = lastComment.getId();
            }
            // The page requested is one past commentPageIndex, with 10 items per page; for
            // example, commentPageIndex 2 asks for page 3. chorusType is passed as the list mode,
            // and "0" stands in as the last comment id when commentList is null.
            app.api.RecordApi.CommentPage commentsList = getUrlApi().loadComments(ResourceTextHelper.toNumericId(songId), lastCommentId, chorusType, commentPageIndex + 1, 10);
            if (previousPageNo == pageCount) {
                if (commentsList == null) {
                    uiHandler.sendEmptyMessage(MSG_COMMENT_LOAD_FAIL);
                } else {
                    Message message = Message.obtain();
                    message.what = MSG_UPDATE_LIST;
                    // arg1 records which page the request was made for, so the reply can be
                    // matched to a page.
                    message.arg1 = previousPageNo;
                    message.obj = commentsList;
                    uiHandler.sendMessage(message);
                }
            }
        } catch (error.NetworkException e) {
            e.printStackTrace();
            if (previousPageNo == pageCount) {
                uiHandler.sendEmptyMessage(MSG_COMMENT_LOAD);
            }
        } catch (error.DataException e) {
            if (previousPageNo == pageCount) {
                uiHandler.sendEmptyMessage(MSG_COMMENT_LOAD_FAIL);
            }
        } finally {
            isLoading = false;
        }
    }

    /**
     * The image goes into whichever ImageView is not currently shown, so the visible cover stays
     * unchanged until the flipper switches. id must be a valid index into backgroundIds.
     */
    private void setCoverIcon(int id) {
        View current = viewFlipper.getCurrentView();
        if (current == albumImageOne) {
            albumImageTwo.setImageResource(backgroundIds[id]);
        } else {
            albumImageOne.setImageResource(backgroundIds[id]);
        }
    }

    /**
     * destroyed is checked when the message is posted. The queued runnable then calls
     * handleActionMessage on the UI thread without checking again.
     */
    private void postToUiThread(Message message) {
        if (destroyed) {
            return;
        }
        if (message == null) {
            return;
        }
        runOnUiThread(() -> handleActionMessage(message));
    }

    /**
     * This uses the same off-screen target rule as setCoverIcon, but with a drawable.
     */
    private void setCoverDrawable(Drawable d) {
        View current = viewFlipper.getCurrentView();
        if (current == albumImageOne) {
            albumImageTwo.setImageDrawable(d);
        } else {
            albumImageOne.setImageDrawable(d);
        }
    }

    /**
     * The order here matters. songId must be read before the favorited lookup. resetState runs
     * before the layout is set, and views and listeners exist before refreshSongData can post
     * results that touch them. FLAG_KEEP_SCREEN_ON holds only while this window is shown.
     */
    private void initActivity() {
        commentsLoaded = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        songId = getIntent().getStringExtra("rec_id");
        userId = UserSession.getInstance().getUserId();
        new SpannableTextFormatter().setLinkListener(this);
        resetState();
        setContentView(R.layout.online_palyer_layout);
        favorited = LiveIntent.getInstance().contains(songId);
        initViews();
        initLayoutListeners();
        initExtraViews();
        initListView();
        updateButtonsState();
        refreshSongData();
        startPolling();
    }

    /**
     * The list is cleared and given empty labels before the loading text shows, so stale rows
     * never sit under it.
     */
    private void showLoading() {
        if (listAdapter != null) {
            listAdapter.setItems(null);
            listAdapter.setLabels(createEmptyList());
            listAdapter.notifyDataSetChanged();
        }
        if (pageCount == 1) {
            emptyText.setText(ResourceTextHelper.getStringRes(R.string.loading));
        } else {
            emptyText.setText(ResourceTextHelper.getStringRes(R.string.loading));
        }
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Only 1 and 2 pick their own labels; every other value, including 0 and negatives, falls back
     * to the default label.
     */
    private void updateFollowButton(int status) {
        if (status == 1) {
            attentButton.setText("\u5df2\u5173\u6ce8");
        } else if (status == 2) {
            attentButton.setText("\u4e92\u76f8\u5173\u6ce8");
        } else {
            attentButton.setText("\u5173\u6ce8");
        }
    }

    /**
     * Finishing or destroyed activities are skipped, so neither the progress dialog nor the follow
     * message touches a dead window.
     */
    private static void postMessageIfActive(OnlinePlayerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleAttentMessage(message);
    }

    /**
     * The list items are cleared but the labels are kept, unlike in showLoading.
     */
    private void showEmptyMessage(String message) {
        if (listAdapter != null) {
            listAdapter.setItems(null);
            listAdapter.notifyDataSetChanged();
        }
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * The icon shows the current state, on or shielded.
     */
    private void updateBarrageIcon() {
        if (isBarrageOn) {
            barrageControlButton.setImageResource(R.drawable.show_barrage);
        } else {
            barrageControlButton.setImageResource(R.drawable.sheild_barrage);
        }
    }

    /**
     * The panel is hidden when there is no song info or the description is null or only
     * whitespace. Name and time are set only when it is shown.
     */
    private void updateSongInfoPanel() {
        if (cachedSongInfo == null || cachedSongInfo.getDescription() == null || cachedSongInfo.getDescription().trim().length() <= 0) {
            bottomBar2.setVisibility(View.GONE);
            return;
        }
        bottomBar2.setVisibility(View.VISIBLE);
        nameText.setText(cachedSongInfo.getNickName());
        descText.setText(cachedSongInfo.getDescription());
        statusTimeView.setText(cachedSongInfo.getTimeText());
    }

    private void updateSingleCircleIcon() {
        // The preference defaults to 0, and only exactly 1 counts as on. iconFive may still be
        // null before the views exist.
        int status = Prefs.getInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
        if (iconFive != null) {
            if (status == 1) {
                iconFive.setImageResource(R.drawable.online_player_single_on);
            } else {
                iconFive.setImageResource(R.drawable.online_player_single_off);
            }
        }
    }

    /**
     * This follows the same visibility rule as updateSongInfoPanel but reads the loaded record,
     * and it also fills the date.
     */
    private void updateRecordInfoPanel() {
        if (currentSong == null || currentSong.getDescription() == null || currentSong.getDescription().trim().length() <= 0) {
            bottomBar2.setVisibility(View.GONE);
            return;
        }
        bottomBar2.setVisibility(View.VISIBLE);
        currentSong.getNickName();
        currentSong.getDescription();
        nameText.setText(currentSong.getNickName());
        dateText.setText(currentSong.date);
        descText.setText(currentSong.getDescription());
        statusTimeView.setText(currentSong.getTimeText());
    }

    /**
     * Merging is off and speed is scaled by 1.2. Play polling starts only after the view has been
     * given the loader and config.
     */
    private void initDanmaku() {
        HashMap<Integer, Boolean> danmakuMap = new HashMap<Integer, Boolean>();
        danmakuMap.put(1, true);
        danmakuMap.put(5, true);
        danmakuConfig = barrage.DanmakuConfig.create();
        danmakuConfig.setMergeEnabled(false).setSpeedFactor(1.2f).setOverlapRules(danmakuMap);
        danmakuView.u(danmakuLoader, danmakuConfig);
        startPlayPolling();
    }

    /***********
     * 引导登录
     *******/
    //登陆提示
    private void showLoginPrompt(String message, int requestCode) {
        //回调监听
        if (loginDialogListener == null) {
            // The listener and dialog are built once and reused. Each call only replaces the
            // message and the confirm text. Cancel does nothing.
            loginDialogListener = new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    ActivityNavigator activityNavigator = new ActivityNavigator(OnlinePlayerActivity.this);
                    activityNavigator.putExtra("start_activity_state", Boolean.TRUE);
                    activityNavigator.start(true, 10000);
                }

                @Override
                public void onCancel(boolean state) {
                }
            };
        }
        if (loginDialog == null) {
            loginDialog = new ConfirmDialog2(OnlinePlayerActivity.this, loginDialogListener, 1);
        }
        loginDialog.setMessage(message);
        loginDialog.setConfirmText("去登录");
        loginDialog.show();
    }

    /**
     * A song id of "-1" routes to song search, and any other non-null id routes to the download
     * flow. A missing record or song id does nothing.
     */
    private void refreshOwnerActions() {
        if (currentSong != null && currentSong.getSongId() != null) {
            if ("-1".equals(currentSong.getSongId())) {
                openSongSearch();
            } else {
                openPriviNixDownload();
            }
        }
    }

    /**
     * This has the same guard and steps as postMessageIfActive.
     */
    private static void postMessageIfActiveAlt(OnlinePlayerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleAttentMessage(message);
    }

    //登录弹窗
    private void showLoginRequired() {
        // Only button type 1 opens the login page; any other type just closes the dialog.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int type) {
                if (type == 1) {
                    openLoginPage();
                }
            }
        });
        confirmDialog.setTitle(ResourceTextHelper.getStringRes(R.string.dia_prompt_str));
        confirmDialog.setMessage(ResourceTextHelper.getStringRes(R.string.please_login_account));
        confirmDialog.setButtons(ResourceTextHelper.getStringRes(R.string.dia_ok_str), this.getResources().getString(R.string.dia_cancel_str));
        confirmDialog.show();
    }

    /**
     * The first layout pass records the visible frame bottom as the full-height baseline. After
     * that, whenever the bottom changes and lands back on that baseline, the keyboard counts as
     * hidden. For example, baseline 1920, keyboard open at 1100, then 1920 again calls
     * onKeyboardHidden once. Unchanged bottoms are ignored.
     */
    private void initLayoutListeners() {
        final View rootLayout = findViewById(R.id.rootLayout);
        final ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        // closes the edit panel once the soft keyboard is gone again
        ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastBottom = -1;
            int fullBottom = -1;

            @Override
            public void onGlobalLayout() {
                Rect rectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
                if (lastBottom < 0) {
                    lastBottom = rectangle.bottom;
                    fullBottom = lastBottom;
                    return;
                }
                if (lastBottom != rectangle.bottom) {
                    lastBottom = rectangle.bottom;
                    if (lastBottom == fullBottom && editLayout != null) {
                        editLayout.onKeyboardHidden();
                    }
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(l);
        // The footer is inflated without a parent, and its content stays GONE until the first list
        // result decides between VISIBLE and INVISIBLE.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        contentLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        contentLayout.setVisibility(View.GONE);
        messageView = (TextView) footerView.findViewById(R.id.moreTxt);
        messageView.setOnClickListener(this);
    }

    // 点击菜单
    private void onMenuAction(int id) {
        // Ids 1 to 10 map to menu actions, and any other id does nothing. Ids 3 to 6 are ignored
        // while favorited. Ids 1, 2 and 7 need a loaded record. Id 5 also needs flagTen, then
        // shares when chorus is possible and opens the rank otherwise.
        if (id == 1) {
            if (currentSong != null) {
                UserSpaceInfoActivity.launch(this, currentSong.getUserId());
            }
        } else if (id == 2) {
            if (currentSong != null) {
                ChorusPartakeActivity.launch(this, ResourceTextHelper.toNumericId(currentSong.getRecordId()), null, null);
            }
        } else if (id == 3) {
            if (!favorited) {
                loadInitialData();
            }
        } else if (id == 4) {
            if (!favorited) {
                checkSongLoaded();
            }
        } else if (id == 5) {
            if (!favorited && flagTen) {
                if (!favorited && canChorus) {
                    shareSong();
                } else {
                    openSongRank();
                }
            }
        } else if (id == 6) {
            if (!favorited) {
                if (canPriviNix) {
                    checkLoginThenLoad();
                } else if (canChorus) {
                    checkLoginAndPlay();
                }
            }
        } else if (id == 7) {
            // 弹幕设置
            if (currentSong != null) {
                Intent intent = new Intent(this, BarrageSetupActivity.class);
                intent.putExtra("recId", currentSong.getRecordId());
                // The result comes back under REQUEST_CODE_BARRAGE_SETTING.
                startActivityForResult(intent, REQUEST_CODE_BARRAGE_SETTING);
            }
        } else if (id == 8) {
            reportSong();
        } else if (id == 9) {
            Intent intent = new Intent(this, QRCodeActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("familyId", songId);
            startActivity(intent);
        } else if (id == 10) {
            // Only a null or empty id counts as logged out here; the id is not trimmed, unlike in
            // the playback checks.
            String currentUserId = UserSession.getInstance().getUserId();
            if (currentUserId == null || currentUserId.length() == 0) {
                showLoginRequired();
            } else {
                DialogManager.show(DialogManager.Feature.PlayerExportRecord, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPermissionCheck();
                    }
                });
            }
        }
    }

    //更多菜单
    private void showActionDialog(app.model.TrackInfo info) {
        // A new dialog is built on each call; this activity receives the chosen action.
        new ActionDialog(this, info, this).show();
    }

    /**
     * canPriviNix and canChorus are only ever set to true here and never cleared. When the song is
     * favorited, the sing layout's click listener is removed.
     */
    private void updatePriviNixButton() {
        if (currentSong != null && currentSong.canSing()) {
            // 点歌和合唱按钮
            if (currentSong != null) {
                if (!isChorusType()) {
                    privinixIcon.setImageResource(R.drawable.online_player_need_privinix);
                    if (favorited) {
                        findViewById(R.id.privinix_layout).setOnClickListener(null);
                        privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.priviNixBtn_str));
                    } else {
                        findViewById(R.id.privinix_layout).setOnClickListener(this);
                        canPriviNix = true;
                        privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.priviNixBtn_str));
                    }
                } else {
                    privinixIcon.setImageResource(R.drawable.online_player_chorus);
                    if (favorited) {
                        findViewById(R.id.privinix_layout).setOnClickListener(null);
                        privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.chorus_btn_str));
                    } else {
                        canChorus = true;
                        privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.chorus_btn_str));
                    }
                }
            }
        }
        // flagTen requires the song not to be favorited, a non-null lyricsUrl, and either a value
        // other than "-1" or chorus support. Once set, it is not cleared here, and the rank layout
        // stays fully opaque; otherwise the rank layout is drawn at half alpha.
        if (!favorited && lyricsUrl != null && (!lyricsUrl.equals("-1") || canChorus)) {
            flagTen = true;
        }
        if (flagTen) {
            findViewById(R.id.rank_layout).setAlpha(1.0f);
        } else {
            findViewById(R.id.rank_layout).setAlpha(0.5f);
        }
    }

}
