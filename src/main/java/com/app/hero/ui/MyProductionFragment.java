/*
 * Shows the user's recorded works from the local song store and their online albums on two tabs,
 * and handles playing, sharing, editing and deleting them. Works load from the local store and
 * album pages from AlbumDataModel, each on a background thread; each result comes back to the UI
 * thread as a Message, and dispatchMessage routes it by its code. bangType decides which list
 * every tap, swipe, selection and deletion acts on, and each item's selected flag together with
 * selectedCount holds the multi-select state. Deletions run through WeakAsyncTask, a long press or
 * the album index from a tap picks a single target, and the host screen is told the selection
 * counts and menu alpha through EditCallback.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.album.song.ChooseAlbumActivity;
import com.app.hero.ui.album.song.MakeAlbumActivity;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import adapter.ProductionListener;
import adapter.WorksAdapter;

import albumlist.AlbumAdapter;

import app.api.AlbumDataModel;

import app.async.WeakAsyncTask;

import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2;
import app.dialog.ItemSelectListener;

import app.chorus.download.ChorusDownloader;
import app.chorus.download.CrashInit;
import app.chorus.download.DownloadManager;
import app.chorus.download.LocalSongStore;
import download.RecordActionListener;
import app.chorus.download.ShareManager;
import app.chorus.download.SongTaskListener;
import app.model.DownloadTask;
import app.chorus.download.UserSession;
import app.chorus.download.ViewCallback;

import exception.NetworkException;

import app.listener.DismissListener;

import app.login.ActivityNavigator;

import model.AlbumPage;
import model.AwardData;
import menu.MenuItem;
import model.SongInfo;
import model.SongItem;
import model.SongStatus;

import app.network.UrlConfig;

import dispatch.ActivityResultDispatcher;

import app.obtafen.ObtaFenManager;
import app.obtafen.SongPage;

import app.util.AppUtils;
import app.util.DataCache;
import util.Logger;
import app.util.MessageHelper;
import app.util.SecureFileUtils;
import app.util.StorageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 我的作品管理页
 */
public class MyProductionFragment extends BaseFragment implements ProductionListener, RecordActionListener, SongTaskListener, DismissListener, View.OnClickListener, AdapterView.OnItemClickListener, ViewCallback, View.OnTouchListener, AdapterView.OnItemLongClickListener,ItemSelectListener {
    /**
     * Tab that every shared action targets: 1 is the works list and 2 the album list. It starts at
     * 2 so that switchBangType(initialTab), with initialTab 1, does not take its early return
     * during setup.
     */
    private int bangType = 2;
    /**
     * Codes read by dispatchMessage. A Message whose what is left at 0 matches none of them, so it
     * only hides the loading views.
     */
    private final int msgAlbumsLoaded = 6;// 专辑加载完成
    private final int msgWorksLoaded = 7;// 作品加载完成
    private final int msgRefresh = 9;// 刷新列表
    private final int msgDeleteWork = 10;// 删除作品完成
    private final int msgDeleteAlbum = 11;// 删除专辑完成
    private final int msgError = 12;// 出错了
    private final int msgAppendAlbums = 13;// 翻页
    /**
     * Last tab the user picked. initData uses it to choose the first load, and
     * handleActivityResult applies edit results only while it is 1.
     */
    private int initialTab = 1;
    private CustomListView worksListView = null;
    private CustomListView albumListView = null;
    private TextView tipText = null;
    private ImageView worksTab = null;
    private ImageView albumTab = null;
    /**
     * Turned on by a right swipe in handleTouchEvent and off by a left swipe, resetEditState or
     * cancelEdit. While it is true, item taps toggle selection instead of opening the share menu.
     */
    private boolean isEdit = false; // 是否在编辑状态
    /**
     * Number of items on the current tab whose selected flag is set. Taps, selectAll and the clear
     * and remove methods keep it in step, and updateSelectionCount reports it.
     */
    private int selectedCount = 0;
    /**
     * Set by onShareRequested. Single-work deletion and playback later act on this work, not on
     * the argument they receive.
     */
    private AwardData selectedWork = null; //选中的作品
    private ArrayList<AwardData> worksList = null;
    private WorksAdapter worksAdapter = null;
    /**
     * Built on first use in onShareRequested. Until then the lifecycle forwards (dismissPending,
     * resumePendingShare, handleActivityResult) do nothing.
     */
    private ShareManager operationHelper = null;
    private AlbumAdapter albumAdapter = null;
    /**
     * Replaced by each first-page load in loadAlbums and extended by appendAlbums.
     */
    private ArrayList<SongItem> albumsList = null;//专辑列表
    private LinearLayout loadingLayout = null;
    //编辑回调接口
    private EditCallback callback = null;
    private ConfirmDialog2 deleteDialog = null;
    /**
     * Created by whichever background path first needs it.
     */
    private AlbumDataModel api = null;
    private String userId = null;
    //当前页码
    private int page = 1;
    /**
     * Prefix for album file paths that are not HTTP URLs, taken from the last first-page album
     * response.
     */
    private String baseUrl = "";
    //长按删除的作品、专辑位置
    private int pendingWorkIndex = -1;
    /**
     * A value of -1 in either index means no single-item target. The long-pressed work is also
     * marked selected so that the batch path deletes it. A non -1 album index makes deletion act
     * on that one album and ignore the selection flags; a long press sets it, and so does a plain
     * tap that opens the share menu.
     */
    private int pendingAlbumIndex = -1;
    //footer相关变量
    private View footerView = null;
    /**
     * The footer row that holds the "more" text; updateFooter hides it once no album pages remain.
     */
    private LinearLayout footerLayout;
    private TextView footerMoreText;
    //专辑数据
    private AlbumPage albumPageData = null;
    //专辑是否没有更多
    private boolean noMoreAlbums = false;
    /**
     * Cast from getActivity in initData. Most callbacks dereference it, so they rely on
     * onViewCreated having run.
     */
    private BaseActivity activity;
    private boolean flagW = false;
    /**
     * Set by onTouch when a gesture starts or moves on either list, and consumed on ACTION_UP by
     * handleTouchEvent, so only gestures on a list switch edit mode.
     */
    private boolean canMoveListView = false;
    private ConfirmDialog2 shareDialog = null;
    //编辑按钮菜单
    private ActionMenu editMenuDialog = null;
    /**
     * The work whose edit menu is open. onItemSelected sends it to the edit screen, and
     * handleActivityResult matches the result to it by record id.
     */
    private AwardData editingWork = null;
    /**
     * Request code for the record edit screen; handleActivityResult acts only on results that
     * carry it.
     */
    private int editRequestCode = 1;

    /**
     * initData runs here rather than in onCreateView because initViews finds its views through
     * requireView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * Static so that another screen can ask for an album reload. onResume reads it only on the
     * album tab and resets it after use.
     */
    public static boolean needRefresh = false;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a horizontal
     * swipe.
     */
    private float downX = 0;
    private float downY = 0;

    /** 处理touch 移动事件 */
    public void handleTouchEvent(MotionEvent ev) {
        // Receives touch events from outside the lists. ACTION_DOWN records the start point,
        // ACTION_MOVE marks scrolling, and ACTION_UP may switch edit mode if onTouch saw the
        // gesture start on a list.
        Logger.kLog("production--->>> onTouchEvent action:" + ev.getAction() + ",canMoveListView:" + canMoveListView + ",isEdit:" + isEdit);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Until the finger lifts, onItemClick and onItemLongClick ignore taps while this is
            // set.
            isScrolling=true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            isScrolling=false;
            if (canMoveListView) {
                canMoveListView = false;
                // A long press has opened the delete dialog, so the lift that ends that press must
                // not also be read as a swipe.
                if (isDeletePending) {
                    return;
                }
                float currentX = ev.getRawX();
                float currentY = ev.getRawY();
                float dvalueX = currentX - downX;
                float dvalueY = currentY - downY;
                // Example: down at (100,200) and up at (150,210) gives dx 50 and dy 10, which is
                // horizontal and over 20, so edit mode starts. With edit on, up at (60,205) gives
                // dx -40 and edit ends. Moves of 20 px or less, or mostly vertical ones, change
                // nothing.
                if (Math.abs(dvalueX) > Math.abs(dvalueY)) {
                    if (dvalueX > 20 && !isEdit) {
                        Logger.kLog("production--->>> onTouchEvent start Edit");
                        setEditMode(true, true);
                        // Hides the host menu while editing; resetEditState and cancelEdit set it
                        // back to 1. The callback must already be set, since it is called without
                        // a null check.
                        callback.setMenuAlpha(0f);
                    } else if (dvalueX < -20 && isEdit) {
                        resetEditState();
                        Logger.kLog("production--->>> onTouchEvent end Edit:" + isEdit);
                    }
                }
            }
        }

    }

    // 全选/全不选 selectAll
    public void selectAll(boolean selectAble) {
        // The flag works in reverse: false selects every item on the current tab and true clears
        // them all. Example: with 5 works and false, all five are flagged, selectedCount becomes
        // 5, and (5,5) is reported.
        int size;
        if (bangType == 1) {
            if (!selectAble) {
                if (worksList != null && worksList.size() > 0) {
                    for (int i = 0; i < worksList.size(); i++) {
                        try {
                            worksList.get(i).setSelected(true);
                        } catch (Exception ex) {
                        }
                    }
                    // The count is set to the list size rather than incremented, so items that
                    // were already selected are not counted twice.
                    selectedCount = worksList.size();
                    size = selectedCount;
                    updateSelectionCount(size);
                }
            } else {
                clearWorksSelection();
            }
            refreshWorksAdapterOnUi();
        } else {
            if (!selectAble) {
                if (albumsList != null && albumsList.size() > 0) {
                    for (int i = 0; i < albumsList.size(); i++) {
                        try {
                            albumsList.get(i).setSelected(true);
                        } catch (Exception ex) {
                        }
                    }
                    selectedCount = albumsList.size();
                    size = selectedCount;
                    updateSelectionCount(size);
                }
            } else {
                clearAlbumSelection();
            }

            refreshAlbumAdapterOnUi();
        }
    }

    // 删除操作
    public void startSelectedDelete() {
        // Works need at least one selection. If any work in the whole list, selected or not, has
        // an upload state other than 0 or 3, deletion stops with a prompt.
        if (bangType == 1) {
            if (selectedCount > 0) {
                if (hasUploadingWorks()) {
                    showAlertDialog(AppUtils.getStringRes(R.string.uploading_after_del2), AppUtils.getStringRes(R.string.dia_prompt_str));
                    return;
                }
            } else {
                showAlertDialog(AppUtils.getStringRes(R.string.download_please_sel_record), AppUtils.getStringRes(R.string.dia_prompt_str));
                return;
            }
        } else {
            if (selectedCount <= 0) {
                showAlertDialog("请选择要删除的专辑！", AppUtils.getStringRes(R.string.dia_prompt_str));
                return;
            }
            // Clears any album index left by a tap or long press, so that buildAlbumDeleteMessage
            // and removeDeletedAlbums act on the selection flags.
            pendingAlbumIndex = -1;
        }

        showDeleteConfirmDialog();

    }

    /** 是否有上传中 或者未上传的作品 */
    private boolean hasUploadingWorks() {
        // Only upload states 0 and 3 count as removable. Any other state on any item returns true.
        if (worksList != null && worksList.size() > 0) {
            for (int i = 0; i < worksList.size(); i++) {
                if (worksList.get(i).getUploadState() != 0 && worksList.get(i).getUploadState() != 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 从本地存储中删除所选作品信息 */
    private void deleteWorksFromLocal() {
        // Runs on the WeakAsyncTask worker thread and clears storage only. removeDeletedWorks
        // later drops the same selected items from the list on the UI thread.
        if (worksList != null && worksList.size() > 0) {
            for (int i = worksList.size() - 1; i >= 0; i--) {
                if (worksList.get(i).isSelected()) {
                    deleteWork(worksList.get(i));
                }
            }
        }
    }

    /** 从本地存储中删除单个作品 */
    private void deleteWork(AwardData awardData) {
        // Removes a work's traces in order: its song entry, the cached file at storeDir/fileName,
        // the store entry, the record and the lyric, then its download entry. Works with
        // sourceType 1 also drop their CrashInit record, keyed by songId.
        if (awardData != null) {
            try {
                LocalSongStore.getInstance().removeSong(awardData.getRecordId());
                DataCache.instance.deleteFile(new java.io.File(awardData.getStoreDir(), awardData.getFileName()).getPath());
                LocalSongStore.getInstance().removeSongEntry(awardData.getRecordId());
                LocalSongStore.getInstance().deleteRecord(awardData.getRecordId());
                LocalSongStore.getInstance().removeLyric(awardData.getRecordId());
                if (awardData.getSourceType() == 1) {
                    CrashInit.getInstance().removeRecord(UserSession.getInstance().getUserId(), awardData.getSongId());
                }
                DownloadManager.getInstance().clearDownload(awardData.getRecordId());
            } catch (Exception ex) {
            }
        }
    }

    /** 开始加载作品数据 */
    private void startWorkLoad() {
        // Clearing the flag stops onResume and the works tab from reloading again until the play
        // screen sets it once more.
        PlayActivity.songSaved = false;
        worksListView.setVisibility(View.GONE);
        albumListView.setVisibility(View.GONE);
        // The Message is obtained here, filled on the worker, then handed back through
        // runOnUiThread. Its what stays 0 if the tab changed during the load.
        final Message message = Message.obtain();
        showLoading();
        new Thread(() -> loadWorks(message)).start();
    }

    /** 开始加载专辑数据 */
    private void startAlbumLoad() {
        worksListView.setVisibility(View.GONE);
        albumListView.setVisibility(View.GONE);
        showLoading();
        final Message message = Message.obtain();
        new Thread(() -> loadAlbums(message)).start();
    }

    /**
     * Reads the full song list from the local store off the UI thread. worksList is replaced
     * before the tab check, but the per-item refresh and the loaded code apply only if bangType
     * did not change meanwhile.
     */
    private void loadWorks(final Message msg) {
        int currBangType = bangType;
        worksList = LocalSongStore.getInstance().getSongList();
        if (currBangType == bangType) {
            refreshWorkStates();
            msg.what = msgWorksLoaded;
        }
        // With no activity the result is dropped, and the loading view stays until another
        // dispatch hides it.
        if (activity != null) {
            activity.runOnUiThread(() -> handleLoadedWorks(msg));
        }
    }

    /**
     * Resets every work for display: it clears the selection, picks a file path, carries over a
     * stored upload state, marks crash-list matches with flag 1 and locks downloaded records.
     */
    private void refreshWorkStates() {
        selectedCount = 0;
        if (worksList != null && worksList.size() > 0) {
            // The crash list is read for the session user and the downloaded ids for the userId
            // cached in initData.
            ArrayList<String> crashRrecordIdList = CrashInit.getInstance().getRecordList(UserSession.getInstance().getUserId());
            ArrayList<String> downloadedIds = CrashInit.getInstance().getDownloadedIds(userId);
            for (int i = 0; i < worksList.size(); i++) {
                worksList.get(i).setSelected(false);
                // When recordId equals songId the path comes from getSongPath. Otherwise playType
                // 0 or -1 uses the local path by localId, playType 2 uses the chorus header URL by
                // chorusId, and any other play type keeps its path.
                if (worksList.get(i).getRecordId().equals(worksList.get(i).getSongId())) {
                    worksList.get(i).setFilePath(DownloadManager.getInstance().getSongPath(worksList.get(i).getRecordId()));
                } else {
                    if (worksList.get(i).getPlayType() == 0 || worksList.get(i).getPlayType() == -1) {
                        worksList.get(i).setFilePath(DownloadManager.getInstance().getLocalPath(worksList.get(i).getLocalId()));
                    } else if (worksList.get(i).getPlayType() == 2) {
                        worksList.get(i).setFilePath(ChorusDownloader.getInstance().getHeaderUrl(worksList.get(i).getChorusId()));
                    }
                }
                // Only works with upload state 4 or 5 look up their stored status, and only a
                // stored state of 4 is copied onto the item.
                if (worksList.get(i).getUploadState() == 4 || worksList.get(i).getUploadState() == 5) {
                    SongStatus status = LocalSongStore.getInstance().getSongStatus(worksList.get(i).getRecordId());
                    if (status != null && status.getState() == 4) {
                        worksList.get(i).setState(4);
                    }
                }
                if (crashRrecordIdList != null && crashRrecordIdList.size() > 0) {
                    for (int j = 0; j < crashRrecordIdList.size(); j++) {
                        // The first matching id sets the flag and stops the inner scan.
                        if (crashRrecordIdList.get(j).equals(worksList.get(i).getSongId())) {
                            worksList.get(i).setFlag(1);
                            break;
                        }
                    }

                }
                if (downloadedIds != null && downloadedIds.size() > 0) {
                    for (int j = 0; j < downloadedIds.size(); j++) {
                        if (downloadedIds.get(j).equals(worksList.get(i).getRecordId())) {
                            worksList.get(i).setLocked(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /** 刷新作品适配器（UI线程） */
    private void refreshWorksAdapterOnUi() {
        // notifyDataSetChanged has to run on the UI thread, and this is also reached from worker
        // callbacks. It does nothing before the activity is known.
        if (activity != null) {
            activity.runOnUiThread(this::refreshWorksAdapter);
        }
    }

    /** 刷新作品适配器 */
    private void refreshWorksAdapter() {
        if (worksAdapter != null) {
            worksAdapter.notifyDataSetChanged();
        }
    }

    /** 刷新专辑适配器（ui线程） */
    private void refreshAlbumAdapterOnUi() {
        if (activity != null) {
            activity.runOnUiThread(this::refreshAlbumAdapter);
        }
    }

    /** 刷新专辑适配器 */
    private void refreshAlbumAdapter() {
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /** 清空已选专辑 */
    private void clearAlbumSelection() {
        // Reports the full list size as the total with 0 selected. A null or empty list reports 0
        // as the total.
        int size = 0;
        if (albumsList != null && albumsList.size() > 0) {
            size = albumsList.size();
            for (int i = 0; i < albumsList.size(); i++) {
                try {
                    albumsList.get(i).setSelected(false);
                } catch (Exception ex) {
                }
            }
        }
        selectedCount = 0;
        updateSelectionCount(size);
    }

    /** 清空已选作品 */
    private void clearWorksSelection() {
        int size = 0;
        if (worksList != null && worksList.size() > 0) {
            size = worksList.size();
            for (int i = 0; i < worksList.size(); i++) {
                try {
                    worksList.get(i).setSelected(false);
                } catch (Exception ex) {
                }
            }
        }
        selectedCount = 0;
        updateSelectionCount(size);
    }

    /** 重置编辑状态 */
    private void resetEditState() {
        // Leaves select mode and clears the selections on the current tab only; the other tab's
        // flags are left as they are.
        Logger.kLog("production--->>> resetState " + " selNum:" + selectedCount + ",isEdit:" + isEdit + ",currBangType:" + bangType);
        if (callback != null) {
            callback.setMenuAlpha(1f);
        }
        if (bangType == 1) {
            if (worksAdapter != null) {
                worksAdapter.setSelectMode(false);
                worksAdapter.setMultiSelect(false);
            }
            clearWorksSelection();
            refreshWorksAdapterOnUi();
        } else {
            if (albumAdapter != null) {
                albumAdapter.setSelectMode(false);
                albumAdapter.setMultiSelect(false);
                // Arrows show again outside edit mode, matching setEditMode, which hides them
                // while editing.
                albumAdapter.setShowArrow(true);
            }
            clearAlbumSelection();
            refreshAlbumAdapterOnUi();
        }
        isEdit = false;
        Logger.kLog("production--->>> resetState " + "  isEdit:" + isEdit);
    }

    /** 处理专辑加载完成消息 */
    private void handleLoadedAlbums(final Message msg) {
        // Posted runnables can run after the activity is torn down, and dispatch touches views, so
        // it stops here in that case.
        if (activity.destroyed) {
            return;
        }
        hideLoading();
        dispatchMessage(msg);
    }

    /** 加载专辑数据 */
    private void loadAlbums(final Message msg) {
        // Fetches album page `page` with the cached userId. The tab snapshot keeps a late result
        // from marking the album list as loaded while the works tab is showing.
        int currBangType = bangType;
        if (api == null) {
            api = new AlbumDataModel();
        }
        try {
            albumPageData = api.getAlbumPage(userId, page);
            if (albumPageData!= null) {
                baseUrl = albumPageData.getBaseUrl();
                // Empties the old list object in place before the swap. An adapter still holding
                // it shows nothing until showAlbumList builds a new one.
                if (albumsList != null) {
                    albumsList.clear();
                }
                albumsList = albumPageData.getItems();
                if (currBangType == bangType) {
                    msg.what = msgAlbumsLoaded;
                }
            } else {
                // A null page is reported as loaded whatever the tab, so dispatch shows the empty
                // tip unless albums remain in the list.
                msg.what = msgAlbumsLoaded;
            }
        } catch (NetworkException e) {
            // A network failure is also reported as loaded, so the user sees whatever albumsList
            // still holds, or the empty tip.
            if (currBangType == bangType) {
                msg.what = msgAlbumsLoaded;
            }
        }
        if (activity != null) {
            activity.runOnUiThread(() -> handleLoadedAlbums(msg));
        }
    }

    /** 处理作品加载完成消息 */
    private void handleLoadedWorks(final Message msg) {
        // Same guard as handleLoadedAlbums, for the works load.
        if (activity.destroyed) {
            return;
        }
        hideLoading();
        dispatchMessage(msg);
    }

    /**
     * 初始化footer相关
     */
    private void initFooter() {
        // Inflated with no parent and added only to the album list. It stays invisible until
        // updateFooter first runs.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more_view, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        footerLayout.setVisibility(View.INVISIBLE);
        footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        // A tap on the "more" text reaches onClick, which calls loadMoreAlbums.
        footerMoreText.setOnClickListener(this);
    }

    /** 作品删除完成后移除已选作品 */
    private void removeDeletedWorks() {
        // Runs on the UI thread after the worker has deleted storage. It walks backward so that
        // removing index i does not shift the indices still to visit.
        if (worksList != null && worksList.size() > 0) {
            for (int i = worksList.size() - 1; i >= 0; i--) {
                try {
                    if (worksList.get(i).isSelected()) {
                        worksList.remove(i);
                    }
                } catch (Exception ex) {
                }
            }
        }
        selectedCount = 0;
        pendingWorkIndex = -1;
        int size = 0;
        if (worksList != null) {
            size = worksList.size();
            // With nothing left to edit, the empty tip shows and the host menu is made opaque
            // again.
            if (worksList.size() == 0) {
                showEmptyTip();
                if (callback != null) {
                    callback.setMenuAlpha(1f);
                }
            }
        }
        refreshWorksAdapterOnUi();
        // Reports the remaining count as the total with 0 selected.
        updateSelectionCount(size);
    }

    /** 分页追加专辑 */
    private void appendAlbums(Message msg) {
        // msg.obj holds the new page's items, or null when the page call returned null.
        if (msg != null) {
            if (albumPageData != null) {
                if (!albumPageData.hasMore()) {
                    noMoreAlbums = true;
                }
            }

            // Unchecked cast; loadMoreAlbums is the only code that sends msgAppendAlbums, and it
            // sets obj to the page's item list.
            ArrayList<SongItem> songArr = (ArrayList<SongItem>) msg.obj;
            if (songArr != null && songArr.size() > 0) {
                albumsList.addAll(songArr);
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty or null batch also ends paging, even if the server did not say so.
                noMoreAlbums = true;
            }
            // The page number advances even for an empty batch. Example: page 1 loaded, page 2
            // arrives with 10 items, so the list grows by 10 and page becomes 2.
            page++;
            updateFooter();
        }
    }

    /**
     * Builds a new adapter on each call, from the current list and base URL, then sets the footer
     * from the paging state.
     */
    private void showAlbumList() {
        if (albumPageData != null) {
            if (!albumPageData.hasMore()) {
                noMoreAlbums = true;
            }
        }
        albumListView.setVisibility(View.VISIBLE);
        albumAdapter = new AlbumAdapter(activity, albumsList, albumListView, this, baseUrl, 1);
        albumListView.setAdapter(albumAdapter);
        updateFooter();
    }

    /**
     * Builds a new adapter with multi-select off; setEditMode turns it on.
     */
    private void showWorksList() {
        worksListView.setVisibility(View.VISIBLE);
        worksAdapter = new WorksAdapter(activity, worksList, worksListView, this);
        worksAdapter.setMultiSelect(false);
        worksListView.setAdapter(worksAdapter);
    }


    /** 开始删除专辑 */
    private void deleteAlbumsAsync() {
        // The pre-execute step shows loading, the async step builds the result Message off the UI
        // thread, and the callback dispatches it. Each step works through the fragment argument it
        // is given.
        WeakAsyncTask.Companion.<MyProductionFragment, Message>with(this)
                .withPreExecute((fragment) -> {
                    showLoadingForAlbums(fragment);
                })
                .withAsyncExec((fragment) -> requestAlbumDeletion(fragment))
                .withCallback((fragment, response) -> {
                    handleAlbumDeleteResult(fragment, response);
                })
                .start();
    }

    /** 专辑删除 收到服务器回包 */
    private static void handleAlbumDeleteResult(MyProductionFragment fragment, Message response) {
        // Skipped when the activity is finishing or destroyed, because dispatch updates views and
        // the activity's progress.
        if (fragment.activity.isFinishing() || fragment.activity.destroyed) {
            return;
        }
        fragment.dispatchMessage(response);
    }

    private static void showLoadingForAlbums(MyProductionFragment fragment) {
        fragment.showLoading();
    }

    private static Message requestAlbumDeletion(MyProductionFragment fragment) {
        return fragment.buildAlbumDeleteMessage();
    }

    /** 构建 专辑删除msg */
    private Message buildAlbumDeleteMessage() {
        // A non -1 pendingAlbumIndex deletes that one album; otherwise all selected album ids are
        // sent joined with '|'. A reply of "0" means success, and any other reply string becomes
        // the error toast text.
        String albumIds = null;
        Message msg = Message.obtain();
        if (api == null) {
            api = new AlbumDataModel();
        }
        try {
            if (pendingAlbumIndex != -1) {
                // Relies on pendingAlbumIndex still being a valid index into albumsList.
                albumIds = albumsList.get(pendingAlbumIndex).getAlbumId();
            } else {
                albumIds = joinSelectedAlbumIds();
            }
            String error = api.deleteAlbums(userId, albumIds);
            if (error != null && error.equals("0")) {
                msg.what = msgDeleteAlbum;
            } else {
                msg.what = msgError;
                msg.obj = error;
            }
        } catch (NetworkException e) {
            // No text is attached here, so dispatch shows its default failure text.
            msg.what = msgError;
        }
        return msg;
    }


    /**
     * Shows the footer, then hides both it and the "more" text once noMoreAlbums is set.
     */
    private void updateFooter() {
        footerLayout.setVisibility(View.VISIBLE);
        if (noMoreAlbums) {
            footerLayout.setVisibility(View.GONE);
            footerMoreText.setVisibility(View.GONE);
        }
    }

    /** 删除单个作品 */
    @Override
    public void onDeleteRecord(AwardData work) {
        // Only the passed work's upload state is checked here. On confirmation, onDeleteConfirmed
        // deletes selectedWork, the work set when the share menu opened.
        if (work.getUploadState() != 0 && work.getUploadState() != 3) {
            showAlertDialog(AppUtils.getStringRes(R.string.uploading_after_del), AppUtils.getStringRes(R.string.dia_prompt_str));
            return;
        }
        showConfirmDialog(AppUtils.getStringRes(R.string.download_del_sel_record), AppUtils.getStringRes(R.string.dia_prompt_str));
    }

    /**
     * Sends (total, selected) to the host, but only when a callback is set and worksList is
     * non-null, on either tab.
     */
    private void updateSelectionCount(int size) {
        if (callback != null && worksList != null) {
            callback.onSelectionChanged(size, selectedCount);
        }
    }

    /** 专辑编辑 */
    @Override
    public void onAlbumEdit(SongItem album) {
        // Opens the album maker in modify mode for the given album; a null album does nothing.
        if (album != null) {
            Intent intent = new Intent(activity, MakeAlbumActivity.class);
            intent.putExtra("albumId", album.getAlbumId());
            intent.putExtra("isModifyAlbum", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Closes any pending share UI and asks the handler for a works list refresh.
     */
    @Override
    public void onStart2() {
        if (operationHelper != null) {
            operationHelper.dismissPending();
        }
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(msgRefresh);
        }
    }

    /** 打开专辑详情 */
    @Override
    public void onDownloadFinished(SongItem album) {
        // Opens album detail. The album id is added only for a non-null album, while the user id
        // is always passed.
        Intent intent = new Intent(activity, AlbumDetailActivity.class);
        if (album != null) {
            intent.putExtra("albumId", album.getAlbumId());
        }
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * Only acts on the works tab, where pos must be a valid index into worksList.
     */
    @Override
    public void onEditRecord(int pos) {
        if (bangType == 1) {
            editingWork = worksList.get(pos);
            showEditMenu();
        }
    }

    /**
     * index is the chosen menu item id (1 or 2 from buildEditMenuItems) and is sent as editType.
     * The result comes back through handleActivityResult under editRequestCode.
     */
    @Override
    public void onItemSelected(int index) {
        Intent intent = new Intent(activity, RecordEditActivity.class);
        intent.putExtra("editType", index);
        intent.putExtra("recordData", editingWork);
        activity.startActivityForResult(intent, editRequestCode);
    }

    /** 编辑页返回结果 根据不同的回传作出不同的处理 */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies an edit result only when it is OK, has data, and an edited record id is known.
        // Every list item with that record id is updated. A null songName keeps the name, and a
        // lyricType of -1 keeps the lyric type.
        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK && data != null && editingWork != null && editingWork.getRecordId() != null) {
            if (worksList != null && worksList.size() > 0 && initialTab == 1) {
                String songName = data.getStringExtra("songName");
                int lyricType = data.getIntExtra("lyricType", -1);
                String recId = editingWork.getRecordId();
                for (int i = 0; i < worksList.size(); i++) {
                    AwardData record = worksList.get(i);
                    if (record != null && recId.equals(record.getRecordId())) {
                        if (songName != null) {
                            worksList.get(i).setSongName(songName);
                        }
                        if (lyricType != -1) {
                            worksList.get(i).setLyricType(lyricType);
                        }
                    }
                }
                refreshWorksAdapterOnUi();
            }
        }

        // Forwarded on every call, whether or not the edit branch matched.
        if (operationHelper != null) {
            operationHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands the intent to the shared result dispatcher.
     */
    public void forwardIntent(Intent data) {
        ActivityResultDispatcher.getInstance().dispatch(data);
    }

    /**
     * Store callbacks can arrive on other threads, so they post msgRefresh through the handler
     * instead of touching the adapter directly.
     */
    @Override
    public void onFinish() {
        messageHandler.sendEmptyMessage(msgRefresh);
    }

    // A recording's upload task changed its state: its row shows the new state.
    @Override
    public void onStartTask(DownloadTask task) {
        messageHandler.sendEmptyMessage(msgRefresh);
    }

    /**
     * Same refresh request as onStartTask, sent when a task finishes.
     */
    @Override
    public void onFinishTask(DownloadTask task) {
        messageHandler.sendEmptyMessage(msgRefresh);
    }

    /**
     * Same refresh request, sent when a task fails, so the row can show its new state.
     */
    @Override
    public void onErrorTask(DownloadTask task) {
        messageHandler.sendEmptyMessage(msgRefresh);
    }

    /**
     * Must be set before a swipe into edit mode or cancelEdit, which call it without a null check.
     */
    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the delete dialog only. For albums, the target is the album index left by a tap or
     * long press, or the selection when the index is -1.
     */
    @Override
    public void onDownloadError(SongItem work) {
        showDeleteConfirmDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inflated without attaching; setup waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_production_fragment_layout, container, false);
    }


    /**
     * 加载数据时显示内容
     */
    private void showLoading() {
        // The loading view is shown only if initViews has found it.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both lists and picks the text by bangType: 2 gets the album text and any other value
     * the works text.
     */
    public void showEmptyTip() {
        albumListView.setVisibility(View.GONE);
        worksListView.setVisibility(View.GONE);
        String message = bangType == 2 ? "暂无个人专辑" : "暂没有作品";
        tipText.setText(message);
        tipText.setVisibility(View.VISIBLE);
    }

    /**
     * 加载完成时隐藏内容
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏提示
     */
    private void hideTip() {
        // Hides the tip only if it is visible; a null tip view is skipped.
        if (tipText != null && tipText.getVisibility() == View.VISIBLE) {
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * The activity and userId are read first because initViews and both loaders use them.
     */
    private void initData() {
        activity = (BaseActivity) getActivity();
        userId = UserSession.getInstance().getUserId();
        initViews();

        // initialTab 1 loads works and 2 loads albums; any other value loads nothing.
        if (initialTab == 1) {
            startWorkLoad();
        } else if (initialTab == 2) {
            startAlbumLoad();
        }
    }

    /**
     * Registers the fragment as the store listener on each resume; onDestroy clears it. The works
     * list reloads if a song was saved meanwhile, and the album list if needRefresh was set.
     */
    @Override
    public void onResume() {
        super.onResume();
        ObtaFenManager.INSTANCE.setCurrentEventIn(SongPage.MYWORKS);
        LocalSongStore.getInstance().setListener(this);
        if (PlayActivity.songSaved && bangType == 1) {
            startWorkLoad();
        }

        if (operationHelper != null) {
            operationHelper.resumePendingShare();
        }

        if (bangType == 2 && needRefresh){
            needRefresh = false;
            startAlbumLoad();
        }
    }


    /**
     * Both lists share the click, long-click and touch listeners, and the handlers tell them apart
     * by view id. The works footer is added as not selectable, so taps on it give no item click.
     */
    private void initViews() {
        initFooter();
        worksListView = (CustomListView) requireView().findViewById(R.id.lv_works_production);
        worksListView.addFooterView(activity.getLayoutInflater().inflate(R.layout.listview_footer_layout, null), null, false);
        worksListView.setOnItemClickListener(this);
        worksListView.setOnItemLongClickListener(this);
        worksListView.setOnTouchListener(this);

        albumListView = (CustomListView) requireView().findViewById(R.id.lv_album_production);
        albumListView.addFooterView(footerView, null, false);
        albumListView.setOnItemClickListener(this);
        albumListView.setOnItemLongClickListener(this);
        albumListView.setOnTouchListener(this);

        worksTab = (ImageView) requireView().findViewById(R.id.iv_works);//作品榜
        albumTab = (ImageView) requireView().findViewById(R.id.iv_album);//专辑榜
        worksTab.setOnClickListener(this);
        albumTab.setOnClickListener(this);
        requireView().findViewById(R.id.make_album_layout).setOnClickListener(this);
        loadingLayout = (LinearLayout) requireView().findViewById(R.id.ll_loading);
        tipText = (TextView) requireView().findViewById(R.id.tv_tip);
        // Applies the tab visuals and sets bangType before initData starts a load.
        switchBangType(initialTab);
    }

    /**
     * Switches list visibility and tab images and updates bangType, but loads no data. Asking for
     * the current tab does nothing.
     */
    private void switchBangType(int type) {
        if (bangType == type) {
            return;
        }
        hideTip();
        if (type == 1) {
            albumListView.setVisibility(View.GONE);
            worksListView.setVisibility(View.VISIBLE);
            albumTab.setBackgroundResource(R.drawable.my_album_default);
            worksTab.setBackgroundResource(R.drawable.my_production_select);
        } else {
            albumListView.setVisibility(View.VISIBLE);
            worksListView.setVisibility(View.GONE);
            albumTab.setBackgroundResource(R.drawable.my_album_select);
            worksTab.setBackgroundResource(R.drawable.my_production_default);
        }
        bangType = type;
    }

    /**
     * The works and album tabs switch lists, leave edit mode and reset paging. Album actions
     * require login, otherwise the login screen opens and the tab stays unchanged.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_works) {
            // initialTab records the choice before the early return, so it is set even when the
            // tab is already showing.
            initialTab = 1;
            // 作品榜
            if (bangType == 1) {
                return;
            }
            switchBangType(1);
            resetEditState();
            page = 1;
            // Reloads when the list is missing or empty, or when a song was saved since the last
            // load; otherwise the list is reused with a new adapter.
            if (worksList == null || PlayActivity.songSaved || (worksList != null && worksList.size() <= 0)) {
                startWorkLoad();
            } else {
                hideLoading();
                showWorksList();
            }
        } else if (id == R.id.iv_album) {
            if (UserSession.getInstance().isLoggedIn()) {
                initialTab = 2;
                // 专辑榜
                if (bangType == 2) {
                    return;
                }
                switchBangType(2);
                resetEditState();
                page = 1;
                if (albumsList == null || (albumsList != null && albumsList.size() <= 0)) {
                    startAlbumLoad();
                } else {
                    hideLoading();
                    showAlbumList();
                }
            } else {
                ActivityNavigator launcher = new ActivityNavigator(getActivity());
                launcher.putExtra("start_activity_state", Boolean.TRUE);
                launcher.startLogin(true, 0);
            }
        } else if (id == R.id.make_album_layout) {
            if (UserSession.getInstance().isLoggedIn()) {
                openMakeAlbum();
                resetEditState();
            } else {
                ActivityNavigator launcher = new ActivityNavigator(getActivity());
                launcher.putExtra("start_activity_state", Boolean.TRUE);
                launcher.startLogin(true, 0);
            }
        } else if (id == R.id.moreTxt) {
            loadMoreAlbums();
        }
    }

    /** 加载下一页专辑 */
    private void loadMoreAlbums() {
        // Asks for the page after `page` on a new thread. `page` itself moves forward only when
        // appendAlbums handles the result.
        final int nextPage = page + 1;
        new Thread(() -> {
            final Message msg = Message.obtain();
            if (api == null) {
                api = new AlbumDataModel();
            }
            try {
                AlbumPage pageData = api.getAlbumPage(userId, nextPage);
                if (pageData != null) {
                    // Saved so that appendAlbums can read hasMore from the newest page.
                    albumPageData = pageData;
                    msg.obj = pageData.getItems();
                }
                // The append code is set even when pageData is null; obj then stays null and
                // appendAlbums ends paging.
                msg.what = msgAppendAlbums;
            } catch (NetworkException e) {
                msg.what = msgError;
                msg.obj = "加载更多专辑失败";
            }
            if (activity != null) {
                // Goes through handleLoadedAlbums, which hides loading and dispatches the message.
                activity.runOnUiThread(() -> handleLoadedAlbums(msg));
            }
        }).start();
    }

    /** 进入制作专辑界面*/
    private void openMakeAlbum() {
        // Opens the album maker with no extras, as opposed to the modify mode used by onAlbumEdit.
        Intent intent = new Intent(activity, MakeAlbumActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Clears the store listener that onResume set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalSongStore.getInstance().setListener(null);
    }

    /**
     * In edit mode a tap toggles the item and adjusts selectedCount by one; otherwise it opens the
     * share menu. Taps during a move are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.kLog("production--->>> onItemClick pos:" + position + ", p:" + parent.getId()  + ",canMoveListView:" + canMoveListView + ",isEdit:" + isEdit);
        if (isScrolling){
            return;
        }
        if (parent.getId() == R.id.lv_works_production) {
            if (isEdit) {
                // Works whose upload state is not 0 or 3 cannot be selected for deletion.
                if (worksList.get(position).getUploadState() != 0 && worksList.get(position).getUploadState() != 3) {
                    showAlertDialog(AppUtils.getStringRes(R.string.uploading_after_del), AppUtils.getStringRes(R.string.dia_prompt_str));
                    return;
                }
                worksList.get(position).setSelected(!worksList.get(position).isSelected());
                if (worksList.get(position).isSelected()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                refreshWorksAdapterOnUi();
                // The total sent is the whole list size; the selected count is reported
                // separately.
                updateSelectionCount(worksList.size());
            } else {
                onShareRequested(position);
            }
        } else if (parent.getId() == R.id.lv_album_production) {
            //专辑
            if (isEdit) {
                albumsList.get(position).setSelected(!albumsList.get(position).isSelected());
                if (albumsList.get(position).isSelected()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                refreshAlbumAdapterOnUi();
                updateSelectionCount(albumsList.size());
            } else {
                // Remembers the tapped album so that a delete started from its share menu
                // (onDownloadError) targets it.
                pendingAlbumIndex = position;
                onShareRequested(position);
            }
        }
    }

    /** 打开作品或专辑的分享操作 */
    @Override
    public void onShareRequested(int pos) {
        // The first call builds the ShareManager and registers this fragment for record actions,
        // album actions and menu hosting.
        if (operationHelper == null) {
            operationHelper = new ShareManager(activity);
            operationHelper.setRecordActions(this);
            operationHelper.setAlbumActions(this);
            operationHelper.setMenuHost(this);
            operationHelper.setShowExtraActions(true);
        }
        if (bangType == 1) {
            try {
                // An out-of-range pos leaves selectedWork at its earlier value, and that work is
                // then shared.
                selectedWork = worksList.get(pos);
            } catch (Exception ex) {
            }
            operationHelper.shareRecordById(selectedWork.getRecordId(), true);// 分享作品
        } else {
            SongItem album = albumsList.get(pos);
            String albumPath = album.getFilePath();
            // A path that is not an HTTP URL gets baseUrl in front of it and is written back into
            // the item.
            if (!UrlConfig.isHttpUrl(albumPath)) {
                albumPath = baseUrl + albumPath;
                album.setFilePath(albumPath);
            }
            operationHelper.shareAlbum(album);
        }
    }

    /**
     * True while a long-press delete dialog is pending; the dialog's confirm and cancel clear it.
     */
    boolean isDeletePending = false; // 是否正在执行删除操作
    private boolean isScrolling; // 列表是否正在滑动

    /**
     * Works only outside edit mode and not while scrolling. Returning true consumes the long
     * press, so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isEdit && !isScrolling) {
            // Long-press deletion is refused for works whose upload state is not 0 or 3.
            if (bangType == 1 && worksList.get(position).getUploadState() != 0 && worksList.get(position).getUploadState() != 3) {
                showAlertDialog(AppUtils.getStringRes(R.string.uploading_after_del), AppUtils.getStringRes(R.string.dia_prompt_str));
                return true;
            }
            isDeletePending = true;
            if (bangType == 1) {
                pendingWorkIndex = position;
                // Marked selected so that deleteWorksFromLocal, which deletes every selected work,
                // removes it.
                worksList.get(position).setSelected(true);
            } else if (bangType == 2) {
                pendingAlbumIndex = position;
            }
            showDeleteConfirmDialog();
            return true;
        }
        // Returning false leaves the long press to the list.
        return false;
    }

    /**
     * Creates a single-button notice once and shows the same instance again on later calls.
     */
    private void showShareDialog(){
        ConfirmDialog2.ConfirmDialogListener myListener = new ConfirmDialog2.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                shareDialog.dismiss();
            }

            @Override
            public void onCancel(boolean checkboxIsChecked) {
                shareDialog.dismiss();
            }
        };
        if ( shareDialog == null) {
            shareDialog = new ConfirmDialog2(getActivity(), null, 1);
            shareDialog.setMessage("该作品尚未分享，成功分享后才能加入专辑哦~");
            shareDialog.setPositiveButton("确定");
            shareDialog.setSingleButton();
            shareDialog.show();
        }else{
            shareDialog.show();
        }
    }

    /** 删除时的确认Dialog */
    private void showDeleteConfirmDialog() {
        // The dialog and its listener are created on the first call and reused; later calls only
        // update the message. The listener reads bangType and the pending indices when tapped, so
        // the tab showing at that moment decides what is deleted.
        ConfirmDialog2.ConfirmDialogListener myListener = new ConfirmDialog2.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                deleteDialog.dismiss();
                isDeletePending = false;
                if (bangType == 1) {
                    // Confirming starts the async deletion for the current tab.
                    deleteWorksAsync();
                } else {
                    deleteAlbumsAsync();
                }
            }

            @Override
            public void onCancel(boolean checkboxIsChecked) {
                deleteDialog.dismiss();
                isDeletePending = false;
                if (bangType == 1) {
                    // Cancel undoes the long-press selection, after checking that the index is
                    // still in range.
                    if (worksList != null && worksList.size() > pendingWorkIndex && pendingWorkIndex != -1) {
                        worksList.get(pendingWorkIndex).setSelected(false);
                        pendingWorkIndex = -1;
                    }
                } else if (bangType == 2) {
                    if (albumsList != null && albumsList.size() > pendingAlbumIndex && pendingAlbumIndex != -1) {
                        pendingAlbumIndex = -1;
                    }
                }
            }
        };
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog2(activity, myListener, 1);
            deleteDialog.setPositiveButton("是");
            if (bangType == 1) {
                deleteDialog.setMessage("您确定要删除选中歌曲吗？");
            } else {
                deleteDialog.setMessage("您确定要删除所选的专辑吗？");
            }
            deleteDialog.show();
        } else {
            if (bangType == 1) {
                deleteDialog.setMessage("您确定要删除选中歌曲吗？");
            } else {
                deleteDialog.setMessage("您确定要删除所选的专辑吗？");
            }
            deleteDialog.show();
        }
    }

    /**
     * Records whether the gesture began or moved on a list. Returning false lets the list go on
     * scrolling and clicking.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (v.getId() == R.id.lv_works_production || v.getId() == R.id.lv_album_production) {
                canMoveListView = true;
            } else {
                canMoveListView = false;
            }
        }
        return false;
    }

    /**
     * Implemented by the host screen. It receives (total, selected) counts and the menu alpha,
     * which is 0 while editing after a swipe and 1 otherwise.
     */
    public interface EditCallback {
        void onSelectionChanged(int countTotal, int countSelected);

        void setMenuAlpha(float alpha);

    }

    // 播放已选中的作品（录音、下载）
    @Override
    public void onPlayRequested(AwardData work) {
        // Refuses the work that LocalSongStore reports as playing. A downloaded song whose
        // recordId equals its songId opens the online player; any other work goes to local
        // playback with type 5.
        if (work.getRecordId() != null && work.getRecordId().equals(LocalSongStore.getInstance().getPlayingSongId())) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.MSA_play_of_uploading));
        } else {
            if (CrashInit.getInstance().isDownloaded(work.getSongId()) && work.getRecordId().equals(work.getSongId())) {
                OnlinePlayerActivity.startWithRecId(activity, work.getSongId(), true);
            }else{
                checkSdAndPlay(5);
            }
        }
    }

    /**
     * Playback needs storage to be available; otherwise only a warning toast shows.
     */
    private void checkSdAndPlay(int which) {
        if (!SecureFileUtils.isStorageAvailable()) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
        } else {
            startPlayback(which);
        }
    }

    /**
     * Plays selectedWork's song. Types 5 and 2 pass the work itself, and other types pass null.
     */
    public void startPlayback(int recInfoType) {
        SongInfo song = selectedWork.getSongInfo();

        if (recInfoType == 5 || recInfoType == 2) {
            PlayActivity.startPlayActivity(activity, song, selectedWork, recInfoType);
            return;
        }
        PlayActivity.startPlayActivity(activity, song, null, recInfoType);

    }

    /** 异步删除所选作品 */
    private void deleteWorksAsync() {
        // Same pre-execute, async and callback chain as deleteAlbumsAsync, but for selected works.
        WeakAsyncTask.Companion.<MyProductionFragment, Message>with(this)
                .withPreExecute((fragment) -> {
                    showLoadingForWorks(fragment);
                })
                .withAsyncExec((fragment) -> requestWorkDeletion(fragment))
                .withCallback((fragment, response) -> {
                    handleWorkDeleteResult(fragment, response);
                })
                .start();
    }

    /** 作品删除完成 */
    private static void handleWorkDeleteResult(MyProductionFragment fragment, Message response) {
        // Dispatch is skipped once the fragment's isDestroyed flag is set.
        if (fragment.isDestroyed) {
            return;
        }
        fragment.dispatchMessage(response);
    }

    private static void showLoadingForWorks(MyProductionFragment fragment) {
        fragment.showLoading();
    }

    private static Message requestWorkDeletion(MyProductionFragment fragment) {
        return fragment.buildWorkDeleteMessage();
    }

    /** 构建 作品删除msg */
    private Message buildWorkDeleteMessage() {
        // Deletes selected works from storage on the worker and always reports success; no error
        // path exists here.
        deleteWorksFromLocal();
        Message msg = Message.obtain();
        msg.what = msgDeleteWork;
        return msg;
    }

    /**
     * Removes the one album at pendingAlbumIndex if set, otherwise every selected album, walking
     * backward; then resets the count and shows the empty tip when no albums remain.
     */
    private void removeDeletedAlbums() {
        if (pendingAlbumIndex != -1) {
            albumsList.remove(pendingAlbumIndex);
            pendingAlbumIndex = -1;
        } else {
            if (albumsList != null && albumsList.size() > 0) {
                for (int i = albumsList.size() - 1; i >= 0; i--) {
                    try {
                        if (albumsList.get(i).isSelected()) {
                            albumsList.remove(i);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        selectedCount = 0;
        int size = 0;
        if (albumsList != null) {
            size = albumsList.size();
            if (albumsList.size() == 0) {
                showEmptyTip();
                if (callback != null) {
                    callback.setMenuAlpha(1f);
                }
            }
        }
        refreshAlbumAdapterOnUi();
        updateSelectionCount(size);
    }

    /** 显示编辑菜单 */
    private void showEditMenu() {
        // The menu is created once and reused, but its items are rebuilt on each show. Picks come
        // back through onItemSelected.
        if (editMenuDialog == null) {
            editMenuDialog = new ActionMenu(activity, this);
        }
        editMenuDialog.setItems(buildEditMenuItems());
        editMenuDialog.show();
    }

    /**
     * Item ids 1 and 2 become the editType extra for the edit screen.
     */
    private ArrayList<MenuItem> buildEditMenuItems() {
        ArrayList<MenuItem> itemArr = new ArrayList<MenuItem>();
        itemArr.add(new MenuItem(1, "编辑歌名"));
        itemArr.add(new MenuItem(2, "修改歌词"));
        return itemArr;
    }

    /**
     * Example: albums a1 and a3 selected build "a1|a3|", and the trailing '|' is cut off to give
     * "a1|a3". With no selection, or a null list, it returns null.
     */
    private String joinSelectedAlbumIds() {
        StringBuffer idBuf = new StringBuffer();
        if (albumsList != null) {
            for (int i = 0; i < albumsList.size(); i++) {
                try {
                    SongItem album = albumsList.get(i);
                    if (album != null && album.isSelected()) {
                        idBuf.append(album.getAlbumId() + "|");
                    }
                } catch (Exception ex) {
                }
            }
            if (idBuf.toString() != null && !idBuf.toString().trim().equals("")) {
                return idBuf.toString().substring(0, idBuf.toString().length() - 1);
            }
        }
        return null;
    }

    /**
     * Used as the Handler.Callback; returning false lets the Handler's own handleMessage run after
     * it.
     */
    private boolean handleMessage(android.os.Message message) {
        dispatchMessage(message);
        return false;
    }

    /**
     * Built during field initialization on the thread that constructs the fragment. It carries the
     * msgRefresh requests from store callbacks.
     */
    private Handler messageHandler = new Handler(new WeakReference<Handler.Callback>(message -> handleMessage(message)).get());

    /** 不同msgId作出不同处理 */
    private void dispatchMessage(Message msg) {
        // Loading and progress are hidden before the null check, so every dispatch, even an empty
        // one, clears them.
        hideLoading();
        activity.dismissProgress();
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case msgAlbumsLoaded:// 专辑加载完成
                // A loaded page with items builds the album list; an empty or null list shows the
                // empty tip instead.
                if (albumsList != null && albumsList.size() > 0) {
                    tipText.setVisibility(View.GONE);
                    showAlbumList();
                } else {
                    showEmptyTip();
                }
                break;
            case msgWorksLoaded:// 作品加载完成
                if (worksList != null && worksList.size() > 0) {
                    tipText.setVisibility(View.GONE);
                    showWorksList();
                } else {
                    showEmptyTip();
                }
                break;
            // Only the works adapter is refreshed, whichever tab is showing.
            case msgRefresh:
                refreshWorksAdapterOnUi();
                break;
            case msgDeleteWork:// 删除作品完成
                removeDeletedWorks();
                break;
            case msgDeleteAlbum:// 删除专辑完成
                removeDeletedAlbums();
                break;
            case msgAppendAlbums:// 翻页相关处理
                appendAlbums(msg);
                break;
            case msgError:// 出错了
                // A null or blank error string falls back to a fixed album-deletion failure text.
                String error = (String) msg.obj;
                if (error == null || error.trim().length() == 0) {
                    error = "删除专辑失败";
                }
                MessageHelper.showFailToast(error);
                break;
        }
    }

    /**
     * Required by DismissListener; dismissal needs no handling here.
     */
    @Override
    public void onDismissed() {

    }

    /**
     * Shows only an OK button. Callers pass the message as the title; blank content falls back to
     * the prompt string.
     */
    private void showAlertDialog(String title, String content) {
        ConfirmDialog dialog = new ConfirmDialog(activity, null);
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        if (content != null && content.trim().length() > 0) {
            dialog.setContent(content);
        } else {
            dialog.setContent(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialog.setTitle(title);
        dialog.show();
    }

    /** 确认删除再次确认 */
    private void showConfirmDialog(String title, String content) {
        // A callback value of 1 runs onDeleteConfirmed; any other value does nothing.
        ConfirmDialog dialog = new ConfirmDialog(activity, (which) -> onDeleteConfirmed(which));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        if (content != null && content.trim().length() > 0) {
            dialog.setContent(content);
        } else {
            dialog.setContent(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Clears storage first, then removes the same object from the list. An empty list afterwards
     * shows the tip instead of a refresh.
     */
    private void onDeleteConfirmed(int which) {
        if (which == 1) {
            deleteWork(selectedWork);
            worksList.remove(selectedWork);
            if (worksList != null && worksList.size() > 0) {
                refreshWorksAdapterOnUi();
            } else {
                showEmptyTip();
            }
        }
    }

    /**
     * Works with upload state 0 get the notice dialog; any other state opens the album picker with
     * the work attached.
     */
    @Override
    public void onAddToAlbum(AwardData work) {
        if (work.getUploadState() == 0){
            showShareDialog();
        }else{
            Intent intent = new Intent(activity, ChooseAlbumActivity.class);
            intent.putExtra("recordData", work);
            activity.startActivity(intent);
        }
    }

    /**
     * recordType 2 opens chorus with the songId and 3 with the chorusId. Otherwise only playType 0
     * opens the song rank screen by localId; other cases do nothing.
     */
    @Override
    public void onOpenRecord(AwardData work) {
        if(work.getRecordType() == 2 || work.getRecordType() == 3){
            String id = work.getRecordType() == 2 ? work.getSongId():work.getChorusId();
            ChorusPartakeActivity.launch(activity, id, null, null);
        }else if(work.getPlayType() == 0){
            SongRankActivity.launch(activity, work.getLocalId(), DownloadManager.getInstance().getRecordQuery(work.getLocalId()), work.getTitle());
        }
    }

    /** 取消编辑 */
    public void cancelEdit() {
        // Leaves edit mode without an extra adapter refresh, clears the current tab's selections
        // and refreshes once. The callback must already be set.
        setEditMode(false, false);
        if (bangType == 1) {
            clearWorksSelection();
            refreshWorksAdapterOnUi();
        } else {
            clearAlbumSelection();
            refreshAlbumAdapterOnUi();
        }
        callback.setMenuAlpha(1.0f);
    }

    /** 设置编辑模式 */
    private void setEditMode(boolean editMode, boolean resetAdapter) {
        // Turning edit off resets selectedCount. The current tab's adapter gets the same select
        // and multi-select mode, album arrows are hidden while editing, and the full list size is
        // reported as the total.
        int size = 0;
        if (!editMode) {
            selectedCount = 0;
        }
        if (bangType == 1) {
            if (worksAdapter != null) {
                worksAdapter.setSelectMode(editMode);
                worksAdapter.setMultiSelect(editMode);
                if (resetAdapter) {
                    refreshWorksAdapterOnUi();
                }
            }
            if (worksList != null) {
                size = worksList.size();
            }
        } else {
            if (albumAdapter != null) {
                albumAdapter.setSelectMode(editMode);
                albumAdapter.setMultiSelect(editMode);
                albumAdapter.setShowArrow(!editMode);
                if (resetAdapter) {
                    refreshAlbumAdapterOnUi();
                }
            }
            if (albumsList != null) {
                size = albumsList.size();
            }
        }
        isEdit = editMode;
        updateSelectionCount(size);
    }

}
