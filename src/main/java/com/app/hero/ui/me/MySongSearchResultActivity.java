/*
 * Shows keyword search results for one of five lists chosen by the SEARCH_TYPE extra: own songs,
 * songs picked for an album, cloud records, favorites or family records. From those results the
 * user can play, pick, change priority or delete entries. Each server request runs in a
 * WeakAsyncTask whose worker returns a Message; the callback passes it to handleResult, which
 * switches on msg.what to update lists, adapters, footer and toasts. The first page is fetched at
 * pageNo and later pages at pageNo + 1, and pageNo grows only when a page is appended, so a retry
 * after a failure asks for the same page again. Click and menu handlers write the selection state
 * (selectedIndex, songId, cloudPosition, selectedCount, chorusPosition), and confirmDelete and the
 * worker methods read it later, so it must be set before they run.
 */
package com.app.hero.ui.me;

import model.SongItem2;

import app.util.AppUtils;
import app.util.MessageHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.AccountApi;
import app.api.ServerApi;

import app.async.WeakAsyncTask;

import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog2;
import app.dialog.ItemSelectListener;
import app.dialog.PriorityDialog;
import app.dialog.SelectionListener;

import cloud.SongListAdapter;

import app.listener.SeatStateListener;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import songmenu.SongMenuListener;

import adapter.LocalSongAdapter;
import adapter.SongActionListener;
import app.adapter.SongAdapter;

import playback.SongChangeListener;

import family.FamilySongAdapter;

import java.util.ArrayList;
import java.util.Collections;

import menu.MenuItem;

import exception.DataException;
import exception.NetworkException;

import u9.AttentionApi;

import app.chorus.download.CrashInit;
import app.chorus.download.NetworkInit;
import app.chorus.download.SongDownloader;
import app.chorus.download.UserSession;

import player.MusicPlayer;

import song.RandomSong;

import model.AlbumItem;
import media.CloudRecord;

public class MySongSearchResultActivity extends SwipeBackActivity implements  OnClickListener,
        OnScrollListener, OnItemLongClickListener, OnItemClickListener,SongMenuListener,SongActionListener,ItemSelectListener,SeatStateListener,SongChangeListener {

    /**
     * Footer row holding the loading spinner; onScrollStateChanged calls loadMore only while this
     * row is visible, so a failed page stops automatic loading until the user taps the retry text.
     */
    private LinearLayout moreLayout;

    /**
     * Footer text shown in place of moreLayout after a failed page; tapping it while visible
     * retries through onClick.
     */
    private TextView moreText;

    /**
     * Codes carried in msg.what from the worker methods to handleResult. Workers start every
     * Message at -1000, which matches no case, so a server reply they do not recognise changes
     * nothing on screen.
     */
    private final int MSG_LOAD_OK = 0;

    private final int MSG_EMPTY = 1;

    /**
     * First-page network failure fills the main error text, whereas MSG_NET_ERROR and
     * MSG_LOAD_FAIL only change the footer while paging.
     */
    private final int MSG_NET_ERROR_FIRST = 2;

    private final int MSG_APPEND = 3;

    private final int MSG_NET_ERROR = 4;

    private final int MSG_LOAD_FAIL = 5;

    private final int MSG_DELETE_OK = 6;

    private final int MSG_DELETE_FAIL = 7;

    /**
     * The three priority codes are also reused by deleteSongFromFavorites, which reports a network
     * failure as MSG_PRIORITY_NET_ERROR so the same warning toast appears.
     */
    private final int MSG_PRIORITY_OK = 23;// 优先级设置成功

    private final int MSG_PRIORITY_FAIL =  24;

    private final int MSG_PRIORITY_NET_ERROR = 25;


    /**
     * Index into songList of the song last chosen through a menu or an adapter callback;
     * MSG_DELETE_OK removes the item at this index.
     */
    private int selectedIndex = 0;

    /**
     * Last page already shown. The first request uses 1, queryNextPage asks for pageNo + 1, and
     * appendResults advances it: after page 1, loadMore asks for 2, and pageNo becomes 2 only once
     * that page is appended.
     */
    private int pageNo = 1;

    private String userId = null;

    /**
     * Keeps loadMore from starting a second request while one is running; set before the task
     * starts and cleared in handleLoadMoreDone.
     */
    private boolean loadingMore = false;

    /**
     * Set once a page comes back shorter than AppUtils.defaultTextSize, or the album-pick count
     * result reports 0; from then on scrolling does not load and the footer is hidden.
     */
    private boolean noMoreData = false;

    /**
     * songId, songPriority, songName and selectedSong describe the song picked from songList.
     * setSongPriority and deleteSongFromFavorites read them on the worker thread, so they must be
     * filled before the task starts.
     */
    private String songId = null;

    private int songPriority= 0;

    private String songName = null;

    private AlbumItem selectedSong = null;

    /**
     * Only the list matching searchType is assigned, in queryFirstPage, and the others stay null;
     * openItem and showResults pick their branch by which list is filled.
     */
    private ArrayList<AlbumItem> songList = null;

    private ArrayList<CloudRecord> cloudList = null;

    private ArrayList<SongItem2> collectList = null;

    private ArrayList<AlbumItem> familyList = null;

    /**
     * Ids removed on this screen, added by addDeletedId and returned by finish as RESULT_DATA.
     * They are created lazily and stay null when nothing was deleted.
     */
    private ArrayList<String> deletedSongIds = null;

    private ArrayList<String> deletedCollectIds = null;

    private ArrayList<String> deletedCloudIds = null;

    /**
     * Holds one recordId&&priority entry per successful priority change, returned as RECORD_INFO;
     * cloudRecordInfos holds recordId&&status for each cloud item still listed at finish.
     */
    private ArrayList<String> recordInfos = null;

    private ArrayList<String> cloudRecordInfos = null;

    private AttentionApi songService = null;

    private AccountApi cloudService = null;

    private ServerApi familyService = null;

    private LocalSongAdapter songAdapter = null;

    private SongListAdapter cloudAdapter = null;

    private SongAdapter collectAdapter = null;

    private FamilySongAdapter familyAdapter = null;

    private String keyWord = null;

    private String searchType = null;

    private LinearLayout progressLayout = null;

    private ListView listView = null;

    private LinearLayout infoLayout = null;

    private TextView errorText = null;

    private View footerView = null;

    private View topRightLayout = null;

    private TextView topRightText = null;

    /**
     * Only the song and favorite types enter edit mode. In it, a tap on a favorite toggles its
     * selection, a tap on a song does nothing, and long presses open no menu.
     */
    private boolean editMode = false;

    /**
     * Built on the first delete request and reused for every later one.
     */
    private ConfirmDialog2 confirmDialog = null;

    /**
     * Position in cloudList chosen in showCloudMenu; the play and delete actions and MSG_DELETE_OK
     * all act on it.
     */
    private int cloudPosition = 0;

    /**
     * Last scroll state seen by onScrollStateChanged; onSeatChanged skips progress updates while
     * it is touch scroll or fling.
     */
    private int scrollState = 0;
    //收藏批量编辑
    private LinearLayout batchEditLayout = null;

    private Button deleteButton = null;

    private Button selectAllButton = null;

    /**
     * allSelected says whether every favorite is selected. selectedCount is changed by one per tap
     * or long-press delete, reset by toggleSelectAll, and is the number the delete button shows.
     */
    private boolean allSelected = false;

    private int selectedCount = 0;

    /**
     * Songs already picked for the album in TYPE_ADD_SONG. They arrive through startWithChorus, go
     * back to the caller on confirm, and toggleChorusSong caps them at 10.
     */
    private ArrayList<AlbumItem> chorusSongs = null;

    /**
     * A value of -1 means no long-press delete is pending; onCancel uses the stored position to
     * undo the single selection that showCollectMenu made.
     */
    private int chorusPosition = -1;// 暂存长按选中的收藏item的position

    private final  int MODE_ADD = 1;

    private final  int MODE_REMOVE = 2;

    /**
     * Delivers messages on the main looper; applyPriority is the only sender here, for a priority
     * equal to the current one. Messages that arrive after the destroyed flag is set are dropped.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            handleResult(msg);
        }

    };

    /**
     * Registers this screen as the downloader callback before initData starts the first query;
     * onDestroy clears it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_mysong_search_result_layout);
        SongDownloader.getInstance().setCallback(this);
        initData();
    }

    /**
     * Re-registers as the player's song change listener each time the screen comes to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayer.getInstance().setSongChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches from the player and the downloader so they stop calling into a destroyed
        // screen, then empties and drops every list.
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        MusicPlayer.getInstance().setSongChangeListener(null);
        SongDownloader.getInstance().setCallback(null);
        if (songList != null){
            songList.clear();
            songList = null;
        }

        if (cloudList != null){
            cloudList.clear();
            cloudList = null;
        }

        if(collectList != null){
            collectList.clear();
            collectList = null;
        }

        if(familyList != null){
            familyList.clear();
            familyList = null;
        }

        if (deletedSongIds != null){
            deletedSongIds.clear();
            deletedSongIds = null;
        }


        if (deletedCollectIds != null){
            deletedCollectIds.clear();
            deletedCollectIds = null;
        }

        if(deletedCloudIds != null){
            deletedCloudIds.clear();
            deletedCloudIds = null;
        }

        if(recordInfos != null){
            recordInfos.clear();
            recordInfos = null;
        }

        if(cloudRecordInfos != null){
            cloudRecordInfos.clear();
            cloudRecordInfos = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored before the noMoreData check so onSeatChanged sees the current state even after
        // the last page.
        this.scrollState = scrollState;

        if (noMoreData) {
            return;
        }

        // 判断是否滚动到底部
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (moreLayout.getVisibility() == View.VISIBLE) {

                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In edit mode a tap toggles a favorite and moves selectedCount by one: selecting two and
        // then deselecting one leaves 1. Outside edit mode the tap goes to openItem.
        if (editMode) {
            // 编辑模式只在收藏模式下可用
            if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                collectList.get(position).selected = !(collectList.get(position).selected);

                if (collectList.get(position).selected) {
                    selectedCount += 1;
                } else {
                    selectedCount -= 1;
                }
                updateSelectionState();
            }
        } else {

            openItem(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press so no click follows; other types and edit mode
        // return false and get no menu.
        if (!editMode) {
            // 我的作品：设置优先级，删除
            if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
                showSongMenu(position);
                return true;
            } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                // 删除
                showCollectMenu(position);
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through closeActivity, so the overridden finish still fills in the result
        // extras.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Starts a background fetch of the next page via requestNextPage; the flag stops scroll events
     * and footer taps from starting another fetch before this one returns.
     */
    private void loadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;

        WeakAsyncTask.Companion.<MySongSearchResultActivity, Message>runAsync(this)
                .withAsyncExec(MySongSearchResultActivity::requestNextPage)
                .withCallback((MySongSearchResultActivity activity, Message msg) -> handleLoadMoreDone(activity, msg))
                .start();
    }

    /**
     * Callback for loadMore; loadingMore is reset first in every case, then the result is dropped
     * if the screen is finishing or destroyed.
     */
    private static void handleLoadMoreDone(MySongSearchResultActivity activity, Message msg) {
        // Cleared on the main thread so that the next loadMore sees the updated pageNo.
        activity.loadingMore = false;
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.handleResult(msg);
    }

    /**
     * Swaps the footer spinner for the retry text; the two codes differ only in the footer text
     * and the kind of toast.
     */
    private void showLoadError(int what) {
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        if (what == MSG_LOAD_FAIL) {
            moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
            MessageHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
        } else if (what == MSG_NET_ERROR) {
            moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
        }
    }

    /**
     * Single dispatcher for every worker result and for mainHandler, run on the main thread
     * because it touches views and adapters. Codes not listed, such as the -1000 default, are
     * ignored.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
        case MSG_LOAD_OK:
            showResults();
            break;
        case MSG_EMPTY:
            showEmptyError();
            break;
        case MSG_NET_ERROR_FIRST:
            showNetError();
            break;
        case MSG_APPEND:
            appendResults(msg);
            break;

        case MSG_LOAD_FAIL:
            showLoadError(MSG_LOAD_FAIL);
            break;
        case MSG_NET_ERROR:
            showLoadError(MSG_NET_ERROR);
            break;
        case MSG_DELETE_OK:
            // For own songs the deleted item is the one at selectedIndex. Its id is recorded
            // before removal so finish can report it, and deleting the last result closes the
            // screen.
            if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
                addDeletedId(songList.get(selectedIndex).getRecordId());
                songList.remove(selectedIndex);
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                if (songList.size() <= 0) {
                    closeActivity();
                } else {
                    songAdapter.notifyDataSetChanged();
                }
            } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                // Favorites can be deleted several at once, so removal follows the selected flags
                // rather than an index.
                deleteSelectedCollect();
            } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
                // The cloud record at cloudPosition is reported and removed; an empty list then
                // closes the screen.
                addDeletedId(cloudList.get(cloudPosition).getRecordId());
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                cloudList.remove(cloudPosition);
                if (cloudList.size() <= 0) {
                    closeActivity();
                } else {
                    cloudAdapter.notifyDataSetChanged();
                }

            }
            break;

        case MSG_DELETE_FAIL:
            MessageHelper.showFailToast(getResources().getString(R.string.del_fail));
            break;
        case MSG_PRIORITY_OK:
            // setSongPriority has already updated and re-sorted songList on the worker thread, so
            // only a redraw is left.
            songAdapter.notifyDataSetChanged();
            MessageHelper.showSuccessToast(getResources().getString(R.string.seting_priority_succ));
            break;
        case MSG_PRIORITY_FAIL:
            MessageHelper.showFailToast(getResources().getString(R.string.setting_priority_fail));
            break;
        case MSG_PRIORITY_NET_ERROR:
            MessageHelper.showWarningToast(getResources().getString(R.string.net_error));
            break;
        }

    }

    @Override
    public void onClick(View v) {
        // The footer retry text acts only while visible: it restarts loadMore and brings the
        // spinner back.
        if (moreText == v && moreText.getVisibility() == View.VISIBLE) {
            loadMore();
            moreLayout.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
        } else if (v.getId() == R.id.topRightLayout) {
            // In album-pick mode the top right button confirms, returning the picked list in a
            // bundle under listBundle. The overridden finish sets no result for this type, so this
            // result stands.
            if (SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("chorusSongList", chorusSongs);
                intent.putExtra("listBundle", bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // 编辑
                toggleEditMode();
            }
        } else if (v.getId() == R.id.select_all_btn) {
            //全选
            toggleSelectAll();
        } else if (v.getId() == R.id.delete_btn) {
            //删除
            confirmDelete();
        } else if (v.getId() == R.id.finish_btn) {
            // 完成
            editMode = false;
            // Entering favorite edit mode removed this button's listener, so leaving it restores
            // the listener.
            topRightLayout.setOnClickListener(this);
            topRightText.setText("编辑");
            topRightText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));

            // Forcing allSelected to true makes toggleSelectAll flip it to false, which clears
            // every selection and resets selectedCount to 0.
            allSelected = true;
            toggleSelectAll();
            batchEditLayout.setVisibility(View.GONE);
            if (collectAdapter != null) {
                collectAdapter.editMode = editMode;
                collectAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onPriorityClick(int position) {
        // 设置优先级
        selectedIndex = position;
        if (songList != null && songList.size() > 0) {
            selectedSong = songList.get(selectedIndex);
            songId = selectedSong.getRecordId();
            songPriority = selectedSong.getPriority();
            songName = selectedSong.getName();
            showPriorityDialog();
        }
    }

    @Override
    public void onItemSelected(int index) {
        // 编辑项
        switch (index) {
        case 1:
            // 播放录音
            OnlinePlayerActivity.startWithRecId(this,cloudList.get(cloudPosition).getRecordId(),true);
            break;
        case 2:
            // 删除
            confirmDelete();
            break;

        default:
            break;
        }

    }

    @Override
    public void onDeleteClick(int position) {
        // 菜单中的删除
        selectedIndex = position;
        if (songList != null && songList.size() > 0) {
            selectedSong = songList.get(selectedIndex);
            songId = selectedSong.getRecordId();
            songPriority = selectedSong.getPriority();
            songName = selectedSong.getName();
            confirmDelete();
        }

    }

    @Override
    public void onPlayClick(int position) {
        // 收藏歌曲中的播放
        if (collectList != null && collectList.size() > 0) {
            // Sets the song type to 2 before handing the song to MusicPlayer, then stores its id
            // and name in NetworkInit.
            RandomSong song = collectList.get(position).getSong();
            song.setSongType(2);
            // 播放歌曲
            MusicPlayer.getInstance().play(song);
            // 设置当前播放歌曲id
            NetworkInit.getInstance().setSongId(song.getSongId());
            NetworkInit.getInstance().setSongName(song.getSongName());

        }

    }


    @Override
    public void finish() {
        if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_DATA", deletedSongIds);
            intent.putExtra("RECORD_INFO", recordInfos);
            setResult(Activity.RESULT_OK, intent);
        } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_DATA", deletedCollectIds);
            setResult(Activity.RESULT_OK, intent);
        } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
            if (cloudRecordInfos == null) {
                cloudRecordInfos = new ArrayList<String>();
            }
            if (cloudList != null) {
                // Appends on each call, so the entries reflect cloudList at the moment the screen
                // finishes.
                for (CloudRecord item : cloudList) {
                    String recordContent = item.getRecordId() + "&&" + item.getStatus();
                    cloudRecordInfos.add(recordContent);
                }
            }
            //获取删除的cloud_record_id

            Intent intent = new Intent();
            intent.putExtra("RESULT_DATA", deletedCloudIds);
            intent.putExtra("RECORD_INFO",cloudRecordInfos);
            setResult(Activity.RESULT_OK, intent);
        }

        super.finish();
    }

    @Override
    public void onPlayStateChanged(String roomId, int status) {
        // Status 4 triggers a redraw of the favorite whose id matches roomId.
        if( status == 4 ){
            //刷新收藏歌曲信息
            refreshCollectItem(roomId);
        }
    }

    @Override
    public void onPlayProgress(String roomId, int progress) {

    }

    @Override
    public void onSongChanged(RandomSong songItem) {

    }

    @Override
    public void onSeatChanged(String recordId, int progress) {
        // 列表滚动时不刷新进度
        if (scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && scrollState != OnScrollListener.SCROLL_STATE_FLING) {
            // Updates that arrive during a scroll are dropped, not queued; the next update after
            // scrolling stops will show the current progress.
            if (cloudAdapter != null) {
                cloudAdapter.updateProgress(recordId, progress);
            }
        }
    }

    @Override
    public void onRoomInfo(SongItem2 record) {

    }

    @Override
    public void onTaskCountChanged(int count) {

    }

    @Override
    public void onUserJoin(String userId, int seatNo) {
        if (userId != null ){
            if (cloudList != null && cloudList.size() > 0){
                for (int i = 0; i < cloudList.size();  i++){
                    if (cloudList.get(i).getRecordId().equals(userId)){
                        cloudList.get(i).setState(seatNo);
                        break;
                    }
                }
            }
        }
        refreshCloudAdapter();
    }

    /**
     * Own songs switch edit mode both ways from the top right button. Favorites only enter it
     * here: the button's listener is removed and its text dimmed, and finish_btn in onClick is the
     * way out.
     */
    private void toggleEditMode() {
        if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
            if (!editMode) {
                editMode = true;
                topRightText.setText("完成");
            } else {
                editMode = false;
                topRightText.setText("编辑");
            }
            if (songAdapter != null) {
                songAdapter.editMode = editMode;
                songAdapter.notifyDataSetChanged();
            }

        } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
            if (!editMode) {
                editMode = true;
                topRightLayout.setOnClickListener(null);
                topRightText.setText("完成");
                // The 0x77 alpha makes the text partly transparent while the button has no
                // listener.
                topRightText.setTextColor(0x77FB5976);
                //显示批量编辑
                batchEditLayout.setVisibility(View.VISIBLE);

                if (collectAdapter != null) {
                    collectAdapter.editMode = editMode;
                    collectAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * The first three branches choose by which list is filled, and only the list for the current
     * type is non-null. A position past the end, such as the footer row, falls through every
     * branch with no action.
     */
    private void openItem(int position) {
        if (songList != null && position < songList.size()) {

            if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
                // 播放歌曲
                OnlinePlayerActivity.startWithRecId(this,songList.get(position).getRecordId(),false);
            } else if (SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
                // 选中或取消选中该歌曲
                toggleChorusSong(position);
            }
        } else if (cloudList != null && position < cloudList.size()) {
            showCloudMenu(position);

        } else if (collectList != null && position < collectList.size()) {
            SongItem2 recordInfo = collectList.get(position);
            // 播放歌曲
            OnlinePlayerActivity.startWithRecId(this,recordInfo.getId(),false);
        } else if (SEARCH_TYPE.TYPE_FAMILY.equals(searchType) && familyList != null
                && position < familyList.size()) {
            // 歌曲选择
            AlbumItem recordInfo = familyList.get(position);
            // Returns the chosen family record to the caller and closes; the overridden finish
            // adds nothing for this type.
            Intent intent = new Intent();
            intent.putExtra("recordInfo", recordInfo);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Creates the deleted-id list for the current type on first use; types other than song,
     * favorite and cloud record nothing.
     */
    private void addDeletedId(String sid) {
        if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
            if (deletedSongIds == null) {
                deletedSongIds = new ArrayList<String>();
            }
            deletedSongIds.add(sid);
        } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
            if (deletedCollectIds == null) {
                deletedCollectIds = new ArrayList<String>();
            }
            deletedCollectIds.add(sid);
        } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
            if (deletedCloudIds == null) {
                deletedCloudIds = new ArrayList<String>();
            }
            deletedCloudIds.add(sid);
        }
    }

    /**
     * Flips allSelected and applies it to every favorite: with 5 items, selecting all sets
     * selectedCount to 5 and the button to 删除（5）, and a second press sets it back to 0.
     */
    private void toggleSelectAll() {
        if (allSelected) {
            allSelected = false;
        } else {
            allSelected = true;
        }

        try {
            if (collectList != null) {
                if (allSelected) {
                    selectedCount = collectList.size();
                } else {
                    selectedCount = 0;
                }
                for (int i = 0; i < collectList.size(); i++) {
                    if (allSelected) {
                        collectList.get(i).selected = true;
                    } else {
                        collectList.get(i).selected = false;
                    }
                }
            }
        } catch (Exception e) {
        }

        if (allSelected) {
            selectAllButton.setText("反选");
        } else {
            selectAllButton.setText("全选");
        }

        deleteButton.setText("删除（" + selectedCount + "）");

        if (collectAdapter != null) {
            collectAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Called for MSG_LOAD_OK. For the current type, a list that exists but is empty counts as no
     * results; the message names the keyword when one was given, and the list area and top right
     * button are hidden. Otherwise the adapter for the first non-empty list is created once and
     * attached.
     */
    private void showResults() {
        boolean hasData = false;
        if (SEARCH_TYPE.TYPE_SONG.equals(searchType)
                || SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
            if (songList == null || songList.size() > 0) {
                hasData = true;
            }
        } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
            if (cloudList == null || cloudList.size() > 0) {
                hasData = true;
            }
        } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {


            if (collectList == null || collectList.size() > 0) {
                hasData = true;
            }
        } else if (SEARCH_TYPE.TYPE_FAMILY.equals(searchType)) {
            if (familyList == null || familyList.size() > 0) {
                hasData = true;
            }
        } else {
            hasData = true;
        }
        if (!hasData) {
            errorText.setVisibility(View.VISIBLE);
            if (keyWord != null && keyWord.length() > 0) {
                errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong),
                        keyWord));
            } else {
                errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
            }
            if (topRightLayout != null) {
                topRightLayout.setVisibility(View.GONE);
            }
            infoLayout.setVisibility(View.GONE);
        } else {

            if (songList != null && songList.size() > 0) {
                // Runs before setSongs so songs picked on an earlier screen already appear
                // checked.
                markChorusSelected();
                if (songAdapter == null) {
                    songAdapter = new LocalSongAdapter(this, listView, this);
                }

                if(SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType) ){
                    songAdapter.chorusMode = true;
                }

                songAdapter.setSongs(songList);

                listView.setAdapter(songAdapter);

            } else if (cloudList != null && cloudList.size() > 0) {
                // 云空间

                if (cloudAdapter == null) {
                    cloudAdapter = new SongListAdapter(this, cloudList, listView);
                }
                listView.setAdapter(cloudAdapter);

            } else if (collectList != null && collectList.size() > 0) {

                // 收藏歌曲
                if (collectAdapter == null) {
                    collectAdapter = new SongAdapter(this, listView,this);
                }
                collectAdapter.setSongs(collectList, true);

                listView.setAdapter(collectAdapter);

            } else if (familyList != null && familyList.size() > 0) {

                // 家族歌曲列表
                if (familyAdapter == null) {
                    familyAdapter = new FamilySongAdapter(this, listView);
                }
                familyAdapter.setSongs(familyList);
                listView.setAdapter(familyAdapter);

            }
            if (topRightLayout != null) {
                topRightLayout.setVisibility(View.VISIBLE);
            }
            infoLayout.setVisibility(View.VISIBLE);
        }
        // Hides the footer at once when the first page already signalled the end.
        updateLoadMoreState();
    }

    /**
     * Shown when the first query returned no list at all or threw DataException.
     */
    private void showEmptyError() {
        errorText.setVisibility(View.VISIBLE);
        if (keyWord != null && keyWord.length() > 0) {
            errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong),
                    keyWord));
        } else {
            errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
        }

    }

    /**
     * Only hides; nothing here makes the footer visible again.
     */
    private void updateLoadMoreState() {
        if (noMoreData) {
            moreLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
    }

    /**
     * Handles MSG_APPEND. Each branch casts msg.obj to the list type for searchType, marks the end
     * on a short page, appends and redraws, then advances pageNo. With pageNo 2, appending a page
     * makes it 3, so the next loadMore asks for page 4.
     */
    private void appendResults(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }

        if (SEARCH_TYPE.TYPE_SONG.equals(searchType)
                || SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
            ArrayList<AlbumItem> list = (ArrayList<AlbumItem>) msg.obj;
            if (list == null || list.size() < AppUtils.defaultTextSize) {
                noMoreData = true;
            }
            updateLoadMoreState();

            if (list != null && list.size() > 0) {
                songList.addAll(list);

                if(SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType) ) {
                    songAdapter.chorusMode = true;
                }

                songAdapter.notifyDataSetChanged();
            }

            // Advances even for an empty page, so the next request does not repeat this page.
            pageNo += 1;
        } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
            ArrayList<CloudRecord> list = (ArrayList<CloudRecord>) msg.obj;
            if (list == null || list.size() < AppUtils.defaultTextSize) {
                noMoreData = true;
            }
            updateLoadMoreState();

            if (list != null && list.size() > 0) {
                cloudList.addAll(list);
                cloudAdapter.notifyDataSetChanged();
            }

            pageNo += 1;
        } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
            ArrayList<SongItem2> list = (ArrayList<SongItem2>) msg.obj;
            if (list == null || list.size() < AppUtils.defaultTextSize) {
                noMoreData = true;
            }
            updateLoadMoreState();

            if (list != null && list.size() > 0) {
                collectList.addAll(list);
                collectAdapter.notifyDataSetChanged();
            }

            pageNo += 1;
        } else if (SEARCH_TYPE.TYPE_FAMILY.equals(searchType)) {
            ArrayList<AlbumItem> list = (ArrayList<AlbumItem>) msg.obj;
            if (list == null || list.size() < AppUtils.defaultTextSize) {
                noMoreData = true;
            }
            updateLoadMoreState();

            if (list != null && list.size() > 0) {
                familyList.addAll(list);
                familyAdapter.notifyDataSetChanged();
            }

            pageNo += 1;
        }

    }

    /**
     * First-page network failure; unlike showLoadError it uses the main error text, not the
     * footer.
     */
    private void showNetError() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.net_error));
    }

    /**
     * Creates recordInfos here so setSongPriority can append to it on the worker thread; the
     * dialog opens at the current songPriority.
     */
    private void showPriorityDialog() {
        if (recordInfos == null) {
            recordInfos = new ArrayList<String>();
        }
        SelectionListener listener = (int priority) ->{
            applyPriority(priority);
        };
        // 设置优先级
        PriorityDialog priorityDialog = new PriorityDialog(this, songPriority, listener);
        priorityDialog.setTitle(AppUtils.getStringRes(R.string.setring_priority));
        priorityDialog.show();
    }

    /**
     * A choice equal to the current priority skips the server and reports success at once.
     * Otherwise start() runs the pre-execute step, and builder.execute() is called only from the
     * showProgress callback, so the request follows the progress view.
     */
    private void applyPriority(int priority) {
        if (priority == songPriority) {
            mainHandler.sendEmptyMessage(MSG_PRIORITY_OK);
            return;
        }
        WeakAsyncTask.Builder<MySongSearchResultActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
        builder.withPreExecute((MySongSearchResultActivity activity) -> {
                    activity.showProgress(() ->{
                        builder.execute();
                    });
                }).withAsyncExec((MySongSearchResultActivity activity) -> {
                    return activity.setSongPriority(priority);
                }).withCallback((MySongSearchResultActivity activity, Message msg) ->{
                    handleDeleteDone(activity,msg);
                }).start();
    }

    /**
     * Finishes the priority request from applyPriority: ignores a finished or destroyed screen,
     * otherwise dismisses progress and dispatches the message.
     */
    private static void handleDeleteDone(MySongSearchResultActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleResult(msg);
    }

    /**
     * The only item, id 0, marks the long-pressed favorite selected, counts it and asks for
     * confirmation; chorusPosition remembers it so a cancel can undo the selection.
     */
    private void showCollectMenu(int position) {
        //显示收藏模式长按菜单
        ItemSelectListener itemSelectListener = new ItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                // 删除
                if (index == 0) {
                    chorusPosition = position;
                    collectList.get(chorusPosition).selected = true;
                    selectedCount += 1;
                    confirmDelete();
                }
            }
        };

        ActionMenu actionMenu = new ActionMenu(this, itemSelectListener);
        actionMenu.setItems(buildCollectMenu());
        actionMenu.show();
    }

    /**
     * Remembers the tapped cloud record and offers play (id 1) and delete (id 2), which
     * onItemSelected handles.
     */
    private void showCloudMenu(int position) {
        cloudPosition = position;
        ArrayList<MenuItem> itemList = new ArrayList<MenuItem>();
        itemList.add(new MenuItem(1, AppUtils.getStringRes(R.string.MSA_play)));
        itemList.add(new MenuItem(2, AppUtils.getStringRes(R.string.MSA_del)));
        ActionMenu actionMenu = new ActionMenu(this, this);
        actionMenu.setItems(itemList);
        actionMenu.show();
    }

    /**
     * Copies the long-pressed song into the selection fields first, because both menu actions read
     * them; item ids 0 and 1 lead to priority and delete.
     */
    private void showSongMenu(int position) {
        selectedIndex = position;
        selectedSong = songList.get(position);
        songId = selectedSong.getRecordId();
        songPriority = selectedSong.getPriority();
        songName = selectedSong.getName();
        ActionMenu actionMenu = new ActionMenu(this, null);
        // 我的作品长按菜单：设置优先级、删除
        ItemSelectListener itemSelectListener = new ItemSelectListener() {

            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    showPriorityDialog();
                } else if (index == 1) {
                    confirmDelete();
                }
            }
        };
        ArrayList<MenuItem> itemList = new ArrayList<MenuItem>();
        itemList.add(new MenuItem(0, AppUtils.getStringRes(R.string.setring_priority)));
        itemList.add(new MenuItem(1, AppUtils.getStringRes(R.string.del_song)));
        actionMenu.setItems(itemList);
        actionMenu.setListener(itemSelectListener);
        actionMenu.show();
    }

    /**
     * Favorites need at least one selection. The dialog is built once and later calls only reset
     * its message and show it, so the listener passed at creation handles every confirm and
     * cancel, reading searchType, chorusPosition and the selection fields as they are at that
     * moment.
     */
    private void confirmDelete() {
        if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
            //删除项未选择
            if (selectedCount == 0) {
                MessageHelper.showFailToast("请选择要删除的歌曲！");
                return;
            }
        }
        // 确认删除
        ConfirmDialog2.ConfirmDialogListener confirmDialogListener =  new ConfirmDialog2.ConfirmDialogListener() {

                @Override
                public void onCancel(boolean isCheckBox) {
                    // 取消删除

                    confirmDialog.dismiss();
                    // Only the long-press path sets chorusPosition, so selections made in edit
                    // mode stay when the dialog is cancelled.
                    if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType) && chorusPosition != -1) {
                        collectList.get(chorusPosition).selected = false;
                        selectedCount -= 1;
                        chorusPosition = -1;
                    }
                }

                @Override
                public void onConfirm() {
                    confirmDialog.dismiss();
                    // Cleared on confirm so a later cancel does not undo a selection that has
                    // already been sent for deletion.
                    chorusPosition = -1;
                    // 确认删除
                    if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
                        // 删除作品接口

                        WeakAsyncTask.Builder<MySongSearchResultActivity, Message> builder = WeakAsyncTask.Companion.runAsync(MySongSearchResultActivity.this);
                        builder.withPreExecute((MySongSearchResultActivity activity) -> {
                                    activity.showProgress(() ->{
                                        builder.execute();
                                    });
                                }).withAsyncExec((MySongSearchResultActivity activity) -> {
                                    return activity.deleteSongFromFavorites();
                                }).withCallback((MySongSearchResultActivity activity, Message msg) ->{
                                    handleSongDone(activity,msg);
                                }).start();
                    } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                        // 收藏删除
                        WeakAsyncTask.Builder<MySongSearchResultActivity, Message> builder = WeakAsyncTask.Companion.runAsync(MySongSearchResultActivity.this);
                        builder.withPreExecute((MySongSearchResultActivity activity) -> {
                                    activity.showProgress(() ->{
                                        builder.execute();
                                    });
                                }).withAsyncExec(this::collectDeleteMessage)
                                .withCallback((MySongSearchResultActivity activity, Message msg) ->{
                                    handleCollectDone(activity,msg);
                                }).start();
                    } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
                        WeakAsyncTask.Builder<MySongSearchResultActivity, Message> builder = WeakAsyncTask.Companion.runAsync(MySongSearchResultActivity.this);
                        builder.withPreExecute((MySongSearchResultActivity activity) -> {
                                    activity.showProgress(() ->{
                                        builder.execute();
                                    });
                                }).withAsyncExec((MySongSearchResultActivity activity) -> {
                                    return activity.deleteCloudRecord();
                                }).withCallback((MySongSearchResultActivity activity, Message msg) ->{
                                    handleCloudDone(activity,msg);
                                }).start();
                    }
                }

                // Joins the ids of the selected favorites on the worker thread; the result is null
                // when nothing is selected.
                private Message collectDeleteMessage(MySongSearchResultActivity activity) {
                    return activity.deleteRemoteRecords(getSelectedIds());
                }
            };
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog2(this,confirmDialogListener,
                    1);
            // This generic message is replaced right away for each of the three deletable types.
            confirmDialog.setPositiveText("确定");
            confirmDialog.setMessage("您确定要删除所选的歌曲吗？");
            if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
                confirmDialog.setMessage("您确认要删除作品《"+songName+"》？");
            } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                confirmDialog.setMessage("您确定要删除所选的歌曲吗？");
            } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
                confirmDialog.setMessage("你将彻底删除备份在云空间中的录音！");
            }
            confirmDialog.show();

        } else {
            if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
                confirmDialog.setMessage("您确认要删除作品《"+songName+"》？");
            } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                confirmDialog.setMessage("您确定要删除所选的歌曲吗？");
            } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
                confirmDialog.setMessage("你将彻底删除备份在云空间中的录音！");
            }
            confirmDialog.show();

        }
    }

    /**
     * The three delete callbacks share one rule: ignore a finished or destroyed screen, otherwise
     * dismiss progress and dispatch the result.
     */
    private static void handleSongDone(MySongSearchResultActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleResult(msg);
    }

    private static void handleCollectDone(MySongSearchResultActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleResult(msg);
    }

    private static void handleCloudDone(MySongSearchResultActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleResult(msg);
    }

    /**
     * Opens the screen for searchType without asking for a result.
     */
    public static void start(Activity activity, String keyword, String searchType) {
        Intent intent = new Intent(activity, MySongSearchResultActivity.class);
        intent.putExtra("KEY_WORD", keyword);
        intent.putExtra("SEARCH_TYPE", searchType);
        activity.startActivity(intent);
    }

    /**
     * Same extras as start, but the caller receives the result extras set in finish, openItem or
     * onClick.
     */
    public static void startForResult(Activity activity, String keyword, int requestCode, String searchType) {
        Intent intent = new Intent(activity, MySongSearchResultActivity.class);
        intent.putExtra("KEY_WORD", keyword);
        intent.putExtra("SEARCH_TYPE", searchType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Needed for TYPE_ADD_SONG: initData reads the picked list from the BUNDLE_LIST bundle only
     * for that type, and toggleChorusSong requires it to be non-null.
     */
    public static void startWithChorus(Activity activity, String keyword, ArrayList<AlbumItem> chorusSongs,int requestCode,String searchType) {
        Intent intent = new Intent(activity, MySongSearchResultActivity.class);
        intent.putExtra("KEY_WORD", keyword);
        Bundle bundle = new Bundle();
        bundle.putSerializable("chorusSongList", chorusSongs);
        intent.putExtra("BUNDLE_LIST", bundle);
        intent.putExtra("SEARCH_TYPE", searchType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Recounts the selected flags only to decide allSelected and the select-all label; the delete
     * button still shows selectedCount, which is kept separately.
     */
    private void updateSelectionState() {

        try {
            if (collectList != null) {
                int selected = 0;
                for (int i = 0; i < collectList.size(); i++) {
                    if (collectList.get(i).selected) {
                        selected++;
                    }
                }
                if (selected == collectList.size()) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
            }
        } catch (Exception e) {
        }

        if (allSelected) {
            selectAllButton.setText("反选");
        } else {
            selectAllButton.setText("全选");
        }

        deleteButton.setText("删除（" + selectedCount + "）");

        if (collectAdapter != null) {
            collectAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Finds the favorite whose id equals roomId and redraws the whole list once; a blank id or an
     * empty list returns at once.
     */
    private void refreshCollectItem(String roomId) {
        if (collectList == null || collectList.size() <= 0) {
            return;
        }
        if (roomId == null || roomId.trim().length() <= 0) {
            return;
        }
        //更新收藏项信息
        for (int i = 0; i < collectList.size(); i++) {
            if (collectList.get(i).getId().equals(roomId)) {
                //找到了记录
                if (collectAdapter != null) {
                    collectAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private void refreshCloudAdapter() {

        if (cloudAdapter != null) {

            cloudAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks backwards so each removal does not shift items not yet visited: with items 0 to 3 and
     * items 1 and 3 selected, removing 3 then 1 leaves the old 0 and 2. If nothing remains the
     * screen closes; otherwise toggleSelectAll, started from true, clears the flags and the count.
     */
    private void deleteSelectedCollect() {
        if (collectList != null) {
            for (int i = collectList.size() - 1; i >= 0; i--) {

                try {
                    if (collectList.get(i).selected) {
                        addDeletedId(collectList.get(i).getId());
                        collectList.remove(i);
                    }
                } catch (Exception e) {
                }
            }

            if (collectList.size() <= 0) {
                closeActivity();
                return;
            }
        }

        allSelected = true;

        toggleSelectAll();

        if(collectAdapter != null){
           collectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Common exit for the delete and back paths, so the overridden finish sets the result.
     */
    private void closeActivity() {
        finish();
    }

    /**
     * Runs on the worker thread and removes the record at cloudPosition through SongDownloader and
     * then CrashInit. Either exception gives MSG_DELETE_FAIL, and the list itself is changed only
     * later in handleResult.
     */
    private Message deleteCloudRecord(){
        Message msg=Message.obtain();
        msg.what= -1000;
        try {
            SongDownloader.getInstance().deleteById(cloudList.get(cloudPosition).getRecordId());
            CrashInit.getInstance().deleteRecord(cloudList.get(cloudPosition).getRecordId());
            msg.what = MSG_DELETE_OK;
        }catch (NetworkException e) {
            msg.what = MSG_DELETE_FAIL;
        }catch (DataException e) {
            msg.what = MSG_DELETE_FAIL;
            e.printStackTrace();
        }
        return msg;
    }


    /**
     * Deletes songId for userId through ServerApi: -1 or a NetworkException shows the network
     * warning via MSG_PRIORITY_NET_ERROR, 0 means success, 1 failure, and any other code stays
     * -1000 and shows nothing.
     */
    protected Message deleteSongFromFavorites() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            int result = ServerApi.getInstance().delRecord(userId, songId);
            if (result == -1) {
                //网络异常
                msg.what = MSG_PRIORITY_NET_ERROR;
            } else if (result == 0) {
                msg.what = MSG_DELETE_OK;
            } else if (result == 1) {
                msg.what = MSG_DELETE_FAIL;
            }

        } catch (NetworkException e) {
            msg.what = MSG_PRIORITY_NET_ERROR;
        }
        return msg;
    }

    /**
     * 收藏操作
     *
     * @param songIds
     */
    private Message deleteRemoteRecords(String songIds) {
        Message msg = Message.obtain();
        msg.what = -1000;
        String result = songService.deleteSongs(userId, songIds);
        // The server answers with a numeric string. A null or unparsable answer gives
        // MSG_DELETE_FAIL, and since resultCode then stays -1 the switch leaves it that way; a
        // reply such as 2 keeps -1000.
        int resultCode = -1;
        try {
            resultCode = Integer.parseInt(result == null ? "" : result.trim());
        } catch (NumberFormatException e) {
            msg.what = MSG_DELETE_FAIL;
        }

        switch (resultCode) {
        case 0:
            // 删除成功
            msg.what = MSG_DELETE_OK;
            break;

        case 1:
            msg.what = MSG_DELETE_FAIL;
            break;
        }

        return msg;
    }

    /**
     * 加载 歌曲列表，第一页
     *
     * @return
     */
    private Message queryFirstPage() {
        // Runs on the worker thread and writes the list for searchType and noMoreData directly;
        // the main thread reads them only after MSG_LOAD_OK arrives.
        Message message = Message.obtain();
        message.what = -1000;
        ArrayList<AlbumItem> songResults = null;
        ArrayList<CloudRecord> cloudResults = null;
        ArrayList<SongItem2> collectResults = null;
        ArrayList<AlbumItem> familyRecords = null;
        try {

            if (SEARCH_TYPE.TYPE_SONG.equals(searchType)
                    || SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
                // 搜索我的演唱作品
                if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
                    songResults = songService.fetchSongs(userId, userId, pageNo, AppUtils.defaultTextSize,
                            keyWord);
                } else {
                    // The album-pick type gets a three-part result: index 1 is the list and index
                    // 2 an end flag, where 0 marks the last page; any missing part counts as no
                    // list.
                    Object[] result = familyService.querySpaceRecordsWithCount(userId, "0",pageNo,
                            AppUtils.defaultTextSize,keyWord);
                    if (result == null || result.length != 3 || result[0] == null
                            || result[1] == null || result[2] == null) {
                        songResults=null;
                    } else {
                        songResults = (ArrayList<AlbumItem>) result[1];

                        int end = ((Integer) result[2]).intValue();
                        if (end == 0) {
                            noMoreData = true;
                        }
                    }

                }
            } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
                // 搜索云空间
                cloudResults = cloudService.searchCloudSongs(userId, String.valueOf(pageNo), keyWord);
            } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                // 搜索收藏
                collectResults = cloudService.searchFavoriteSongs(userId,
                        String.valueOf(pageNo), keyWord);
            } else if (SEARCH_TYPE.TYPE_FAMILY.equals(searchType)) {
                // 搜索family
                familyRecords = familyService.searchUserRecords(userId, "0", String.valueOf(pageNo),
                        String.valueOf(AppUtils.defaultTextSize), keyWord);
            }

            // Only a null list counts as MSG_EMPTY; an empty list goes through MSG_LOAD_OK, and
            // showResults then shows the no-result text.
            if (songResults == null && cloudResults == null && collectResults == null
                    && familyRecords == null) {
                message.what = MSG_EMPTY;
            } else {
                // 成功
                if (SEARCH_TYPE.TYPE_SONG.equals(searchType)
                        || SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
                    songList = new ArrayList<AlbumItem>();
                    // A first page shorter than AppUtils.defaultTextSize means nothing more is
                    // available, so noMoreData is set before the footer is first drawn.
                    if (songResults.size() < AppUtils.defaultTextSize) {
                        noMoreData = true;
                    }
                    songList.addAll(songResults);
                } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
                    cloudList = new ArrayList<CloudRecord>();
                    if (cloudResults.size() < AppUtils.defaultTextSize) {
                        noMoreData = true;
                    }
                    cloudList.addAll(cloudResults);
                } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                    collectList = new ArrayList<SongItem2>();
                    if (collectResults.size() < AppUtils.defaultTextSize) {
                        noMoreData = true;
                    }
                    collectList.addAll(collectResults);
                } else if (SEARCH_TYPE.TYPE_FAMILY.equals(searchType)) {
                    familyList = new ArrayList<AlbumItem>();
                    if (familyRecords.size() < AppUtils.defaultTextSize) {
                        noMoreData = true;
                    }
                    familyList.addAll(familyRecords);
                }

                message.what = MSG_LOAD_OK;
            }

        } catch (NetworkException e) {
            // A network failure shows the network error, while DataException is treated like an
            // empty result.
            message.what = MSG_NET_ERROR_FIRST;
            e.printStackTrace();
        } catch (DataException e) {
            message.what = MSG_EMPTY;
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 加载 歌曲列表，除第一页外的页
     *
     * @return
     */
    private Message queryNextPage() {
        // Mirrors queryFirstPage for page pageNo + 1 but leaves the lists alone. The page travels
        // in msg.obj for appendResults to add on the main thread, and a null list or DataException
        // becomes MSG_LOAD_FAIL, which offers a retry in the footer.
        Message message = Message.obtain();
        message.what = -1000;
        ArrayList<AlbumItem> songResults = null;
        ArrayList<CloudRecord> cloudResults = null;
        ArrayList<SongItem2> collectResults = null;
        ArrayList<AlbumItem> familyRecords = null;
        try {


            if (SEARCH_TYPE.TYPE_SONG.equals(searchType)
                    || SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
                // 搜索我的演唱作品

                if (SEARCH_TYPE.TYPE_SONG.equals(searchType)) {
                    songResults = songService.fetchSongs(userId, userId, pageNo + 1,
                            AppUtils.defaultTextSize, keyWord);
                } else {
                    Object[] result = familyService.querySpaceRecordsWithCount(userId, "0",pageNo + 1,
                            AppUtils.defaultTextSize, keyWord);
                    if (result == null || result.length != 3 || result[0] == null
                            || result[1] == null || result[2] == null) {
                        songResults=null;
                    } else {
                        songResults = (ArrayList<AlbumItem>) result[1];

                        int end = ((Integer) result[2]).intValue();
                        if (end == 0) {
                            noMoreData = true;
                        }
                    }
                }
            } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
                // 搜索云空间
                cloudResults = cloudService.searchCloudSongs(userId, String.valueOf(pageNo + 1),
                        keyWord);
            } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                // 搜索收藏
                collectResults = cloudService.searchFavoriteSongs(userId,
                        String.valueOf(pageNo + 1), keyWord);
            } else if (SEARCH_TYPE.TYPE_FAMILY.equals(searchType)) {
                // 搜索family
                familyRecords = familyService.searchUserRecords(userId, "0", String.valueOf(pageNo + 1),
                        String.valueOf(AppUtils.defaultTextSize), keyWord);
            }

            if (songResults == null && cloudResults == null && collectResults == null
                    && familyRecords == null) {
                message.what = MSG_LOAD_FAIL;
            } else {

                message.what = MSG_APPEND;
                if (SEARCH_TYPE.TYPE_SONG.equals(searchType)
                        || SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
                    message.obj = songResults;
                } else if (SEARCH_TYPE.TYPE_CLOUD.equals(searchType)) {
                    message.obj = cloudResults;
                } else if (SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
                    message.obj = collectResults;
                } else if (SEARCH_TYPE.TYPE_FAMILY.equals(searchType)) {
                    message.obj = familyRecords;
                }

            }

        } catch (NetworkException e) {
            message.what = MSG_NET_ERROR;
            e.printStackTrace();
        } catch (DataException e) {
            message.what = MSG_LOAD_FAIL;
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 修改演唱作品的优先级
     *
     * @param priority
     * @return
     */
    private Message setSongPriority(int priority) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // On result 0 the chosen item is updated, its recordId&&priority entry is added to
            // recordInfos, and songList is re-sorted here on the worker thread, all before
            // MSG_PRIORITY_OK redraws the list.
            int result = songService.setPriority(songId, priority, 1);
            if (result == 0) {
                selectedSong.setPriority(priority);
                recordInfos.add(selectedSong.getRecordId() + "&&" + selectedSong.getPriority());
                Collections.sort(songList);
                msg.what = MSG_PRIORITY_OK;
            } else {
                msg.what = MSG_PRIORITY_FAIL;
            }

        } catch (NetworkException e) {
            msg.what = MSG_PRIORITY_NET_ERROR;
        }
        return msg;
    }

    /*
     * 获取要删除的收藏歌曲id。
     */
    private String getSelectedIds() {
        StringBuffer sb = new StringBuffer();
        if (collectList != null) {
            for (int i = 0; i < collectList.size(); i++) {

                try {
                    SongItem2 recordInfo = collectList.get(i);
                    if (recordInfo != null && recordInfo.selected) {
                        sb.append(recordInfo.getId() + ",");
                    }
                } catch (Exception e) {

                }
            }
        }
        String ids = null;
        // With no selection this returns null rather than an empty string.
        if (sb.toString() == null || sb.toString().trim().equals("")) {
            return ids;
        }
        // Drops the trailing comma: ids 12 and 34 build 12,34, and return as 12,34.
        ids = sb.toString().substring(0, sb.toString().length() - 1);
        return ids;
    }

    /**
     * Values passed in the SEARCH_TYPE intent extra and compared with equals throughout this
     * screen.
     */
    private final static class SEARCH_TYPE {

        // 自唱：TYPE_SONG
        public final static String TYPE_SONG = "TYPE_SONG";
        // 添加歌曲
        public final static String TYPE_ADD_SONG = "TYPE_ADD_SONG";

        public final static String TYPE_FAMILY = "TYPE_FAMILY";

        // 搜索收藏
        public final static String TYPE_COLLECT = "TYPE_COLLECT";

        // 搜索云空间
        public final static String TYPE_CLOUD = "TYPE_CLOUD";

    }

    /**
     * A single item with id 0, the value the listener in showCollectMenu checks.
     */
    private ArrayList<MenuItem> buildCollectMenu() {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(0, AppUtils.getStringRes(R.string.home_remove_favorite)));
        return menuItems;
    }

    /**
     * initFooter must run first because addFooterView needs footerView; clicks, long presses and
     * scroll events all go to this activity.
     */
    private void initViews() {
        initFooter();
        listView = (ListView) findViewById(R.id.lvContent);
        errorText = (TextView) findViewById(R.id.tvError);
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);

        batchEditLayout = (LinearLayout)findViewById(R.id.batch_edit_layout);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        selectAllButton = (Button) findViewById(R.id.select_all_btn);

        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
    }

    /**
     * The footer starts with the spinner layout visible; the retry text keeps the visibility it
     * has in the layout until a load fails.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        // footer条Text
        moreText.setOnClickListener(this);
    }

    /**
     * Caps the picked list at 10. With 10 picked, tapping an unchecked song only shows a toast,
     * while tapping a checked one unchecks and removes it, leaving 9 and the title 确定（9/10）.
     * Adding skips a song whose record id is already in the list, and removal takes the first
     * match found from the end.
     */
    private void toggleChorusSong(int position) {
        if (chorusSongs.size() >= 10 && !songList.get(position).isChecked()){
            MessageHelper.showFailToast("专辑歌曲数目已达上限");
            return;
        }
        AlbumItem albumItem = songList.get(position);
        boolean isChecked = albumItem.isChecked();
        albumItem.setChecked(!isChecked);
        if (songList.get(position).isChecked()) {

            boolean isSelect = false;
            for (int i = chorusSongs.size() - 1; i >= 0; i--) {
                AlbumItem item = chorusSongs.get(i);
                if(item.getRecordId() != null && albumItem.getRecordId() != null && item.getRecordId().equals(albumItem.getRecordId())){
                    isSelect = true;
                    break;
                }
            }
            if (!isSelect){//防止添加重复歌曲
                chorusSongs.add(albumItem);
            }
        } else {
            // 取消选中，删除
            for (int i = chorusSongs.size() - 1; i >= 0; i--) {
                AlbumItem item = chorusSongs.get(i);
                if (item.getRecordId() != null && albumItem.getRecordId() != null
                        && item.getRecordId().equals(albumItem.getRecordId())) {
                    chorusSongs.remove(i);
                    break;
                }
            }
        }
        topRightText.setText("确定（" + chorusSongs.size() + "/10）");
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the keyword and type, builds the services and user id, then the title bar and views;
     * these must exist before the first query task, whose pre-execute step shows progressLayout.
     */
    private void initData() {
        Intent intent = getIntent();
        keyWord = intent.getStringExtra("KEY_WORD");
        searchType = intent.getStringExtra("SEARCH_TYPE");
        if (SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
            Bundle bundle = intent.getBundleExtra("BUNDLE_LIST");
            chorusSongs = (ArrayList<AlbumItem>) bundle.getSerializable("chorusSongList");
        }
        songService = new AttentionApi();
        cloudService = new AccountApi();
        familyService = ServerApi.getInstance();
        userId = UserSession.getInstance().getUserId();
        initTitleBar();
        initViews();

        // The pre-execute step shows the loading view, the worker calls queryFirstPage, and
        // finishFirstPage dispatches the resulting Message.
        WeakAsyncTask.Companion.<MySongSearchResultActivity, Message>runAsync(this)
                .withPreExecute(MySongSearchResultActivity::showLoadingLayout)
                .withAsyncExec(MySongSearchResultActivity::requestFirstPage)
                .withCallback((MySongSearchResultActivity activity, Message msg) -> finishFirstPage(activity, msg))
                .start();
    }

    /**
     * Checks every result whose record id appears in chorusSongs, so songs picked earlier show as
     * picked; the title count starts from the size of the incoming list.
     */
    private void markChorusSelected() {
        if (chorusSongs == null || chorusSongs.size() <= 0) {
            return;
        }

        if (songList == null || songList.size() <= 0) {
            return;
        }

        for (int i = 0; i < songList.size(); i++) {
            for (int j = 0; j < chorusSongs.size(); j++) {
                try {
                    if (chorusSongs.get(j).getRecordId().equals(songList.get(i).getRecordId())) {
                        songList.get(i).setChecked(true);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        topRightText.setText("确定（" + chorusSongs.size() + "/10）");
    }

    /**
     * Only the song, favorite and album-pick types get a top right button, hidden until
     * showResults finds data. For cloud and family, topRightLayout and topRightText stay null,
     * which is why showResults checks before use.
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.search_result);
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        if (SEARCH_TYPE.TYPE_SONG.equals(searchType) ||
                SEARCH_TYPE.TYPE_COLLECT.equals(searchType)) {
            topRightLayout = findViewById(R.id.topRightLayout);
            topRightLayout.setVisibility(View.GONE);
            topRightText = (TextView) findViewById(R.id.topRightTV);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setText("编辑");
            topRightLayout.setOnClickListener(this);
        } else if (SEARCH_TYPE.TYPE_ADD_SONG.equals(searchType)) {
            topRightLayout = findViewById(R.id.topRightLayout);
            topRightLayout.setVisibility(View.GONE);
            topRightText = (TextView) findViewById(R.id.topRightTV);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setText("确定（0/10）");
            topRightLayout.setOnClickListener(this);
        }
    }

    /**
     * Hides the loading view and dispatches the result, unless the screen finished while the query
     * ran.
     */
    private static void finishFirstPage(MySongSearchResultActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.progressLayout.setVisibility(View.GONE);
        activity.handleResult(msg);
    }

    /**
     * Pre-execute step of the first-page task, run before the worker starts.
     */
    private static void showLoadingLayout(MySongSearchResultActivity activity) {
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so each task step works only on the activity instance the task passes in.
     */
    private static Message requestFirstPage(MySongSearchResultActivity ctx) {
        return ctx.queryFirstPage();
    }

    private static Message requestNextPage(MySongSearchResultActivity ctx) {
        return ctx.queryNextPage();
    }
}
