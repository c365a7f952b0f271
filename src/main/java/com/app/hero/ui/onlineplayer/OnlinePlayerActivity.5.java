package com.app.hero.ui.onlineplayer;

import app.chorus.download.NetworkInit;
import app.chorus.download.UserSession;
import adapter.SongListAdapter;
import album.AlbumPhoto;
import app.async.WeakAsyncTask;
import attention.AttentionApi;
import barrage.BarrageItem;
import billing.GoogleBillingHelper;
import app.dialog.ActionMenu;
import dialog.GroupDialog;
import app.dialog.ItemSelectListener;
import dialog.LoginManager;
import app.dialog.PraiseDialog;
import group.GroupInfo;
import link.LinkListener;
import model.DanmakuParser;
import model.LyricsInfo;
import model.PetTrack;
import model.PlayInfo;
import model.SongInfo;
import app.payment.SongPayListener;
import playback.PlaybackCallback;
import player.MusicPlayer;
import popup.ActionDialog;
import popup.ErrorDialog;
import app.callback.TaskCallback;
import app.model.TrackInfo;
import app.util.DeviceInfo;
import app.util.EditTextHelper;
import app.util.MessageHelper;
import util.ResourceTextHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewCallback;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 在线播放
 */
public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, GoogleBillingHelper, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, PlaybackCallback, WebViewCallback, LinkListener, View.OnTouchListener, PlayerController.Listener, Animation.AnimationListener, GroupDialog.Listener, ActionDialog.Callback, EditLayoutView.Listener, LoginManager.Listener {

    private final int requestCode;
    private final int maxDuration;
    private final int pageSize;
    private int playMode;
    private String artistName;
    private String albumName;
    private String artistName2;
    private String albumName2;
    private boolean canPriviNix;
    private String songId;//歌曲ID
    private String songName;
    private int chorusType;
    private String recordId;
    private String description;
    private PlayInfo currentSong;
    private LyricsInfo lyricsInfo;
    private LyricsInfo lyricsTransInfo;
    private String shareUrl;
    private boolean isCollected;
    private SongInfo cachedSongInfo;
    private DanmakuParser danmakuParser;
    private PlayerController playerController;
    private SongListAdapter listAdapter;
    private CustomListView songListView;
    private LinearLayout listLoadingLayout;
    private TextView messageView;
    private RelativeLayout albumLayout;
    private WebView webView;
    private WebViewController webController;
    private TextView favCountView;
    private ImageView iconTwo;
    private ImageView iconThree;
    private ImageView iconFour;//play/pause
    private ImageView iconFive;
    private LinearLayout layoutOne;
    private TextView currTimeView;
    private TextView durationView;
    private SeekBar progressBar;
    private LinearLayout bottomBar;
    private LinearLayout bottomLayout;
    private LinearLayout layoutThree;
    private LinearLayout layoutFour;
    private LinearLayout bottomBar2;
    private TextView nameText;
    private TextView dateText;
    private TextView descText;
    private TextView statusTimeView;
    private Button attentButton;//关注按钮
    private LinearLayout actionLayout;
    private MyViewFlipper viewFlipper;
    private ImageView albumImageOne;
    private ImageView albumImageTwo;
    private ArrayList<AlbumPhoto> playList;//合唱小伙伴图片数据
    private TextView commentTipView;
    private TextView chorusChipView;
    private ImageView imageThree;
    private ImageView downloadButton;
    private View commentPanel;
    private ImageView commentIcon;
    private ImageView chorusIcon;
    private View emptyPanel;
    private ImageView imageSeven;
    private TextView emptyText;
    private View footerView;
    private AttentionApi commentPresenter;
    private int currentPosition;
    private ImageView skipButton;
    private LinearLayout controlBar;
    private RelativeLayout contentContainer;//歌词容器
    private RelativeLayout footerBar;
    private int bottomPadding;
    private int footerHeight;
    private boolean favorited;
    private boolean commentsEnd;
    private boolean chorusEnd;
    private String cachedSongId;
    private int bufferedSeconds;
    private PraiseDialog funcAdapter;
    private ArrayList<PetTrack> baseFunctions;
    private ArrayList<PetTrack> functionItems;
    private DanmakuView danmakuView;
    private TextView songNameView;
    private TextView artistText;
    private EditText barrageEdit;
    private ImageView barrageControlButton;//弹幕控制
    private ArrayList<BarrageItem> barrageList;//弹幕数据
    private GroupDialog groupDialog;

    private void onPlayerStatus(int status) {
        switch (status) {
            case 5:
                // Status 5 only loads when favorited is false. Otherwise it is ignored, and it is
                // never passed to onTabSwitched.
                if (!favorited) {
                    loadOnStart();
                }
                break;
            default:
                onTabSwitched(status);
                break;
        }
    }

    /****
     * 展示错误信息
     */
    private void showErrorDialog(String errMsg) {
        new ErrorDialog(this, errMsg).show();
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        songListView = (CustomListView) findViewById(R.id.online_player_listView);
        songListView.setOnItemClickListener(this);
        songListView.setOnScrollListener(this);
        // The footer is added before setAdapter, and initHeaderView adds the header before
        // setAdapter too. Older ListView versions reject headers and footers added after the
        // adapter is set. The footer is not selectable.
        songListView.addFooterView(footerView, null, false);
        // An existing adapter is kept and reused when the list is set up again.
        if (listAdapter == null) {
            listAdapter = new SongListAdapter(this, songListView, this);
        }
        initHeaderView();
        songListView.setAdapter(listAdapter);
        // Both paging end flags are reset, so comments and chorus lists can load again from the
        // start.
        commentsEnd = false;
        chorusEnd = false;
    }

    /**
     * 展示分组选择框，首项为新建分组
     */
    private void showGroupDialog() {
        if (commentPresenter == null) {
            commentPresenter = new AttentionApi();
        }
        if (groupDialog == null) {
            groupDialog = new GroupDialog(this, this);
        }
        ArrayList<GroupInfo> groups = commentPresenter.getGroups();
        if (groups == null) {
            groups = new ArrayList<>();
        }
        // The "new group" entry is put first with id "-1", so the list the dialog shows always has
        // at least one row, even when getGroups returns null.
        groups.add(0, new GroupInfo("-1", ResourceTextHelper.getStringRes(R.string.new_group), false, 0));
        groupDialog.setGroups(groups);
        groupDialog.build();
        groupDialog.showAt(attentButton);
    }

    private void refreshLikeCount() {
        boolean addAccredit = NetworkInit.getInstance().isPraised(songId);
        if (addAccredit) {//如果点赞了的话就显示
            // The count is only set when praised. Otherwise the existing text is left unchanged.
            favCountView.setText("1");
        }
    }

    private void showLoadFailure() {
        String message;
        // With more than one song queued, a failed load moves straight on to the next song. With
        // one song or none, only the warning is shown.
        if (MusicPlayer.getInstance().getPlayListSize() > 1) {
            message = ResourceTextHelper.getStringRes(R.string.load_song_fail_auto_next);
            MusicPlayer.getInstance().playNext();
        } else {
            message = ResourceTextHelper.getStringRes(R.string.load_song_fail);
        }
        MessageHelper.showWarningToast(message);
    }

    private void addLocalSong(String songId) {
        if (barrageList == null) {
            barrageList = new ArrayList<BarrageItem>();
        }
        BarrageItem barrageItem = new BarrageItem();
        barrageItem.id = "-1";
        barrageItem.text = songId;
        // The local item is stamped with the current playback position and id "-1". It is shown at
        // once, before any network send.
        barrageItem.time = currentPosition;
        barrageList.add(barrageItem);
        addBarrageItem(barrageItem);
        // Without a current song, the item still appears locally but no send task is started.
        if (currentSong != null) {
            WeakAsyncTask.Companion.create(this)
                    .inBackground((context) -> buildAddSongMessage(songId, context))
                    .onResult((context, message) -> dispatchMessage2(context, message)).execute();
        }
    }

    /***
     * 更新UI播放状态
     */
    private void updatePlayState() {
        int status = MusicPlayer.getInstance().getPlayState();
        // States 4 and 5 select mode 1 and all other states select mode 2. Only state 2 counts as
        // playing. playMode is set before updatePanelVisibility runs.
        if (status == 4 || status == 5) {
            playMode = 1;
        } else {
            playMode = 2;
        }
        updatePanelVisibility();
        boolean playing = status == 2;
        onPlayStateChanged(playing);
    }

    private void showSongChooser() {
        ItemSelectListener itemSelectListener = (position) -> onMenuAction(position);
        ActionMenu labelDialog = new ActionMenu(this, itemSelectListener);
        labelDialog.setItems(buildMenuItems());
        labelDialog.show();
    }

    private void loadSongAsync() {
        WeakAsyncTask.Builder builder = WeakAsyncTask.Companion.create(this);
        builder.onPreExecute((TaskCallback<OnlinePlayerActivity>) (context) -> showLoadingState(builder, context))
                .inBackground((context) -> loadSongMessage(context))
                .onResult((context, message) -> handleResultMessage(context, message))
                .execute();
    }

    private void collectSongInfo() {
        if (cachedSongInfo != null) {
            recordId = cachedSongInfo.getRecordId();
            albumName = cachedSongInfo.getAlbumName();
            songName = cachedSongInfo.getSongName();
            albumName2 = cachedSongInfo.getAlbumName2();
            // playerController must already exist (created in initHeaderView), or this line fails.
            playerController.extraInfo = cachedSongInfo.getExtraInfo();
        }
        // Values from lyricsInfo take priority over cachedSongInfo for the first user. shareUrl
        // receives a user name here, not a link.
        if (lyricsInfo != null) {
            shareUrl = lyricsInfo.getName();
            artistName = lyricsInfo.getUserId();
        } else if (cachedSongInfo != null) {
            shareUrl = cachedSongInfo.getUserName();
            artistName = cachedSongInfo.getUserId();
        }
        if (lyricsTransInfo != null) {
            artistName2 = lyricsTransInfo.getUserId();
            // A second name is joined with a comma only when both user ids are known and differ.
            // For example, "A" and "B" give "A,B". A song whose two ids match keeps the single
            // name.
            if (artistName != null && artistName2 != null && !artistName.equals(artistName2)) {
                shareUrl += "," + lyricsTransInfo.getName();
            }
        } else if (cachedSongInfo != null) {
            artistName2 = cachedSongInfo.getSecondUserId();
            if (artistName != null && artistName2 != null && !artistName.equals(artistName2)) {
                shareUrl += "," + cachedSongInfo.getSecondUserName();
            }
        }
    }

    private TrackInfo fetchSongData(OnlinePlayerActivity context) {
        TrackInfo result = null;
        try {
            // Any exception from the request is swallowed, and null is returned.
            result = getUrlApi().getTrackInfo(songId, UserSession.getInstance().getUserId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /***
     * 显示消息
     */
    private void showMessage(String msg) {
        listLoadingLayout.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
    }

    private void initHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.online_palyer_top_play_item, null);
        skipButton = (ImageView) headerView.findViewById(R.id.skip_Accompany_iv);
        skipButton.setOnClickListener(this);
        albumLayout = (RelativeLayout) headerView.findViewById(R.id.albumLayout);
        playerController = new PlayerController(headerView, this, this, songListView);
        // songId is copied into the controller when the header is built. A later change to songId
        // is not passed on here.
        playerController.songId = songId;
        webView = (WebView) headerView.findViewById(R.id.webView);
        webView.setVisibility(View.GONE);
        controlBar = (LinearLayout) headerView.findViewById(R.id.function_panel_layout);
        bottomPadding = ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_45);
        contentContainer = (RelativeLayout) headerView.findViewById(R.id.mulLrcLayout);
        // Only the bottom padding is replaced. The other sides keep their layout values.
        contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), contentContainer.getPaddingRight(), bottomPadding);
        footerBar = (RelativeLayout) headerView.findViewById(R.id.top);
        footerHeight = ResourceTextHelper.getDimenPixels(R.dimen.online_player_title_height);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
        // The bar height is the title height plus the status bar height, and the top padding
        // pushes its content below the status bar. For example, a 48 px title and a 24 px status
        // bar give 72 px.
        footerHeight += statusBarHeight;
        footerBar.getLayoutParams().height = ResourceTextHelper.getDimenPixels(R.dimen.online_player_title_height) + statusBarHeight;
        footerBar.setPadding(0, statusBarHeight, 0, 0);
        songNameView = (TextView) headerView.findViewById(R.id.songNameView);
        artistText = (TextView) headerView.findViewById(R.id.playerUserNameView);
        imageSeven = (ImageView) headerView.findViewById(R.id.userIconIv);
        danmakuView = (DanmakuView) headerView.findViewById(R.id.danmaku_view);
        danmakuView.i(true);
        danmakuView.setCallback(new sl.c_2.d_2() {
            @Override
            public void c() {
                danmakuView.A();
            }

            @Override
            public void d(tl.c_2 danmaku) {

            }

            @Override
            public void a(tl.e_2 timer) {

            }

            @Override
            public void b() {

            }
        });
        initDanmaku();
        barrageEdit = (EditText) headerView.findViewById(R.id.barrage_Edit);
        EditTextHelper.setInputType(barrageEdit, 1);
        EditTextHelper.setImeOptions(barrageEdit, 4);
        EditTextHelper.setOnSendListener(barrageEdit, () -> {
            sendDanmaku();
        });
        barrageControlButton = (ImageView) headerView.findViewById(R.id.barrage_control_btn);
        bottomBar2 = (LinearLayout) headerView.findViewById(R.id.statusLayout);
        bottomBar2.setVisibility(View.GONE);
        nameText = (TextView) headerView.findViewById(R.id.user_name_tv);
        dateText = (TextView) headerView.findViewById(R.id.user_Lv_tv);
        descText = (TextView) headerView.findViewById(R.id.statusTv);
        statusTimeView = (TextView) headerView.findViewById(R.id.statusTimeTv);
        attentButton = (Button) headerView.findViewById(R.id.attent_btn);
        currTimeView = (TextView) headerView.findViewById(R.id.playerCurrTimeView);
        durationView = (TextView) headerView.findViewById(R.id.playerDurationView);
        iconFour = (ImageView) headerView.findViewById(R.id.playerStateBtn);
        iconTwo = (ImageView) headerView.findViewById(R.id.preImgBtn);
        iconThree = (ImageView) headerView.findViewById(R.id.nextImgBtn);
        bottomBar = (LinearLayout) headerView.findViewById(R.id.ll_preImgBtn);
        layoutThree = (LinearLayout) headerView.findViewById(R.id.ll_playerStateBtn);
        layoutFour = (LinearLayout) headerView.findViewById(R.id.ll_nextImgBtn);
        bottomLayout = (LinearLayout) headerView.findViewById(R.id.rl_seek);
        progressBar = (SeekBar) headerView.findViewById(R.id.seekBar);
        layoutOne = (LinearLayout) headerView.findViewById(R.id.lv_single);
        iconFive = (ImageView) headerView.findViewById(R.id.iv_single);
        actionLayout = (LinearLayout) headerView.findViewById(R.id.loadingLayout);
        viewFlipper = (MyViewFlipper) headerView.findViewById(R.id.albumFlipper);
        albumImageOne = (ImageView) headerView.findViewById(R.id.albumImage1);
        albumImageTwo = (ImageView) headerView.findViewById(R.id.albumImage2);
        FrameLayout madAdLayout = (FrameLayout) headerView.findViewById(R.id.madAdLayout);
        FrameLayout mobAdLayout = (FrameLayout) headerView.findViewById(R.id.mobAdLayout);
        commentTipView = (TextView) headerView.findViewById(R.id.commentTipView);
        chorusChipView = (TextView) headerView.findViewById(R.id.chorusChipView);
        imageThree = (ImageView) headerView.findViewById(R.id.toCommentBtn);
        downloadButton = (ImageView) headerView.findViewById(R.id.toUpDownBtn);
        commentPanel = headerView.findViewById(R.id.commentTitleLine);
        chorusIcon = (ImageView) headerView.findViewById(R.id.iv_chorus);
        commentIcon = (ImageView) headerView.findViewById(R.id.iv_comment);
        emptyPanel = headerView.findViewById(R.id.view_line);
        emptyText = (TextView) headerView.findViewById(R.id.listViewMsg);
        headerView.findViewById(R.id.closeBtn).setOnClickListener(this);
        headerView.findViewById(R.id.moreBtn).setOnClickListener(this);
        footerBar.setOnClickListener(this);
        imageSeven.setOnClickListener(this);
        barrageEdit.setOnTouchListener(this);
        barrageControlButton.setOnClickListener(this);
        albumImageOne.setOnClickListener(this);
        albumImageTwo.setOnClickListener(this);
        albumImageOne.setOnTouchListener(this);
        albumImageTwo.setOnTouchListener(this);
        bottomLayout.setOnTouchListener(this);
        progressBar.setOnTouchListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        layoutOne.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        commentTipView.setOnClickListener(this);
        chorusChipView.setOnClickListener(this);
        imageThree.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // The header is attached only after every view in it is found and wired.
        songListView.addHeaderView(headerView);
        updateProgressBar();
    }

    private void applySongInfo(PlayInfo song) {
        if (song != null) {
            isCollected = song.collected;
            recordId = song.getRecordId();
            albumName = song.getAlbumName();
            songName = song.getSongName();
            albumName2 = song.getAlbumName2();
            description = song.getDescription();
            artistName = song.getUserId();
            artistName2 = song.getSecondUserId();
            // Same precondition as collectSongInfo: initHeaderView must have run first, because it
            // creates playerController.
            playerController.extraInfo = song.getExtraInfo();
            shareUrl = song.getUserName();
            // The second name is appended only when it is not blank and the two user ids differ,
            // as in collectSongInfo.
            if (song.getSecondUserName() != null && song.getSecondUserName().trim().length() > 0) {
                if (artistName != null && artistName2 != null && !artistName.equals(artistName2)) {
                    shareUrl += "," + song.getSecondUserName();
                }
            }
        }
    }

    private void onSongLoaded(OnlinePlayerActivity context, TrackInfo info) {
        // The result arrives after background work, so UI work is skipped once the activity is
        // finishing or destroyed.
        if (!context.isFinishing() && !context.destroyed) {
            context.dismissProgress();
            if (info.data != null) {
                context.showActionDialog(info);
            } else {
                new ErrorDialog(this, info.message).show();
            }
        }
    }

    private void refreshFunctionPanel() {
        // Nothing is shown after destroy or before a song is loaded.
        if (!destroyed && currentSong != null) {
            if (funcAdapter == null) {
                funcAdapter = new PraiseDialog(this, (position) -> {
                    // The panel reports a clicked position. Position 5 gets its own handling in
                    // onPlayerStatus, and every other position is passed on as a tab switch.
                    onPlayerStatus(position);
                });
            }
            if (functionItems == null) {
                functionItems = new ArrayList<>();
                // Index 0 is always the praise entry, and its checked state comes from the praise
                // record for songId.
                functionItems.add(new PetTrack(0, 0, 0, null, NetworkInit.getInstance().isPraised(songId)));
                if (baseFunctions != null && baseFunctions.size() > 0) {
                    functionItems.addAll(baseFunctions);
                }
                //收藏项放在第6个位置，不足6个时放在末尾
                if (functionItems.size() >= 6) {
                    // The favorite item goes at index 5 (sixth place) when there are 6 or more
                    // items, otherwise at the end. For example, praise plus 3 base items is 4
                    // items, so favorite lands at index 4. Praise plus 6 base items is 7 items, so
                    // favorite is inserted at index 5, giving 8.
                    functionItems.add(5, new PetTrack(0, 0, 0, null, isCollected));
                } else {
                    functionItems.add(new PetTrack(0, 0, 0, null, isCollected));
                }
            } else {
                // The list is built only once. Later calls only refresh the checked state of index
                // 0 (praise) and of the favorite slot, so changes to baseFunctions after the first
                // build never reach the panel.
                functionItems.get(0).setChecked(NetworkInit.getInstance().isPraised(songId));
                // This must find the same slot the build step used. With praise plus 4 base items,
                // favorite is appended as the sixth item at index 5, which is both "index 5" and
                // "last", so both rules agree.
                if (functionItems.size() >= 6) {
                    functionItems.get(5).setChecked(isCollected);
                } else {
                    functionItems.get(functionItems.size() - 1).setChecked(isCollected);
                }
            }
            // The panel gets the song's current panel index and the time point computed for that
            // index.
            funcAdapter.setData(functionItems, currentSong.getPanelData(), getTimePointForIndex(currentSong.getPanelIndex()), currentSong.getPanelIndex());
            funcAdapter.show();
        }
    }

    private void updateToUpDownIcon() {
        // chorusType 2 shows the down icon, and every other value shows the up icon.
        if (chorusType == 2) {
            downloadButton.setBackgroundResource(R.drawable.online_play_down);
        } else {
            downloadButton.setBackgroundResource(R.drawable.online_play_up);
        }
    }

    private void updateSongUi() {
        if (cachedSongInfo != null && cachedSongInfo.getSongName() != null && cachedSongInfo.getSongName().trim().length() > 0) {
            songNameView.setText(cachedSongInfo.getSongName());
        }
        if (cachedSongInfo != null && cachedSongInfo.getChorusCount() >= 2) {
            if (lyricsInfo != null) {
                loadAvatar(imageSeven, lyricsInfo.getAvatar());
            } else if (cachedSongInfo != null) {
                loadAvatar(imageSeven, cachedSongInfo.getUserAvatar());
            }
            // This builds text such as detail_look + "3" + detail_people for a chorus of 3.
            artistText.setText(ResourceTextHelper.getStringRes(R.string.detail_look) + "" + cachedSongInfo.getChorusCount() + ResourceTextHelper.getStringRes(R.string.detail_people));
            artistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click checks currentSong at click time, not cachedSongInfo. It also
                    // needs both lyrics infos before opening the chorus list.
                    if (currentSong != null && currentSong.getChorusCount() >= 2
                            && lyricsTransInfo != null && lyricsInfo != null) {
                        ChorusPartakeActivity.launch(OnlinePlayerActivity.this, ResourceTextHelper.toNumericId(songId), null, null);
                    }
                }
            });
        } else {
            if (lyricsInfo != null) {
                loadAvatar(imageSeven, lyricsInfo.getAvatar());
            } else if (cachedSongInfo != null) {
                loadAvatar(imageSeven, cachedSongInfo.getUserAvatar());
            }
            if (shareUrl != null && shareUrl.trim().length() > 0) {
                // The label reads song + ":" + shareUrl, for example song text followed by ":A,B".
                artistText.setText(ResourceTextHelper.getStringRes(R.string.song) + ":" + shareUrl);
            }
            artistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentSong != null) {
                        UserSpaceInfoActivity.launch(OnlinePlayerActivity.this, currentSong.getUserId());
                    }
                }
            });
        }
    }

    private void parsePartnerList() {
        // The list is cleared even when there is no parser, so prefetchSongFile may receive an
        // empty list.
        playList.clear();
        if (danmakuParser != null) {
            String parnerList = danmakuParser.getPartnerList();
            // split takes a regular expression, so "|" must be escaped. Each partner entry is then
            // split on "&".
            String[] partners = parnerList.split("\\|");
            if (partners != null && partners.length > 0) {
                for (int i = 0; i < partners.length; i++) {
                    if (partners[i] != null) {
                        String[] data = partners[i].split("&");
                        // Entries with fewer than 4 "&" fields are skipped. An empty partner
                        // string yields one empty entry, which is skipped, so the list stays
                        // empty.
                        if (data != null && data.length >= 4) {
                            // Boolean.parseBoolean gives true only for "true" in any case. Any
                            // other text in the fourth field gives false.
                            AlbumPhoto albumPhoto = new AlbumPhoto(data[0], data[1], null, data[2], Boolean.parseBoolean(data[3]));
                            playList.add(albumPhoto);
                        }
                    }
                }
            }
        }
        prefetchSongFile(playList);
    }

    private void initWebView() {
        // Web content loads only after initHeaderView has set webView and only when the song has
        // web content.
        if (currentSong != null && currentSong.hasWebContent() && webView != null) {
            webController = new WebViewController(this, webView, currentSong.getWebUrl());
            webController.setCallback(this);
            webController.load();
        }
    }

    private void updateSongInfoUi() {
        if (currentSong != null && songName != null && songName.trim().length() > 0) {
            songNameView.setText(songName);
        }
        // The chorus branch needs a count of at least 2. A count of 1 or less falls through to the
        // single-user label and the user space link.
        if (currentSong != null && currentSong.getChorusCount() >= 2) {
            if (currentSong != null) {
                loadAvatar(imageSeven, currentSong.getUserAvatar());
                artistText.setText(ResourceTextHelper.getStringRes(R.string.detail_look) + "" + currentSong.getChorusCount() + ResourceTextHelper.getStringRes(R.string.detail_people));
                artistText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSong != null && currentSong.getChorusCount() >= 2) {
                            ChorusPartakeActivity.launch(OnlinePlayerActivity.this, ResourceTextHelper.toNumericId(songId), null, null);
                        }
                    }
                });
            }
        } else {
            if (currentSong != null) {
                loadAvatar(imageSeven, currentSong.getUserAvatar());
            }
            if (shareUrl != null && shareUrl.trim().length() > 0) {
                artistText.setText(ResourceTextHelper.getStringRes(R.string.song) + ":" + shareUrl);
            }
            artistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentSong != null) {
                        UserSpaceInfoActivity.launch(OnlinePlayerActivity.this, currentSong.getUserId());
                    }
                }
            });
        }
    }
}
