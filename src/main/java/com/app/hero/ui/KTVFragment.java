/*
 * Shows a paged, tabbed song list with a header strip of recommendations and a banner image, plus
 * a separate week-task song list shown under the tab whose id is 11. On the first onStart it
 * builds the views, then loadData reads the config and first song page on a plain thread and hands
 * off to setupAdapter on the UI thread. setupAdapter then starts the first week-task request, the
 * banner load and a background prefetch. Later pages come from WeakAsyncTask jobs: the worker
 * builds a Message and the callback passes it to handleResult, which also serves the Handler's
 * refresh messages. songType picks which list (songList or weekTaskSongs) the adapter, scroll, tap
 * and tag handlers act on, and one shared loading flag keeps paging requests from overlapping.
 */
package com.app.hero.ui;

import app.util.DataCache.ImageUrlBuilder;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.ResourceTextHelper;
import app.util.SecureFileUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listener.IndexListener;

import app.api.SongRemoteRepository;

import app.async.WeakAsyncTask;

import app.chorus.download.DownloadManager;
import app.chorus.download.InfoCache;
import app.chorus.download.LoadCallback;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongListManager;
import app.chorus.download.UserSession;

import app.ktv.adapter.LiveRoomSongAdapter;

import app.payment.PaymentManager2;
import app.payment.SongPayListener;

import app.obtafen.ObtaFenManager;
import app.obtafen.SongPage;

import app.ui.adapter.HorizontalSongAdapter;

import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.customview.MyHorizontalScrollView1;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.app.hero.ui.webview.WebViewController;
import com.welrafen.kcrypt.KCryptor;

import callback.ActivityCallback;

import app.listener.TabClickListener;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import model.KsongRankInfo;
import model.KtvInfo;
import model.KtvSongEntry;
import model.SortableSong;
import model.Song;
import model.WeekTaskList;

import exception.DataException;
import exception.NetworkException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import image.ImageLoader2;

/**
 * Implements many listener interfaces so the adapter, download manager, payment manager, info
 * cache and header strip can call straight back into this fragment. onResume registers several of
 * them and onDestroy undoes those registrations.
 */
public class KTVFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener, IndexListener, SongActionListener,
		SongPayListener, InfoCache.CacheListener, LoadCallback, MyHorizontalScrollView1.OnItemClickListener, TabClickListener, ActivityCallback {

    /**
     * Activity
     */
    private WeakReference<Activity> activityRef = null;

    /**
     * 歌曲列表
     */
    private StickyListHeadersListView listView = null;

    /**
     * 适配器
     */
    private LiveRoomSongAdapter adapter = null;

    /**
     * 网页浏览对话框
     */
    private WebViewController webDialog = null;

    /**
     * 底部更多
     */
    private View footerView = null;
    /**
     * Footer row whose visibility carries the paging state. VISIBLE lets onScrollStateChanged
     * request the next page, INVISIBLE marks the end of the list, and GONE is used while moreText
     * shows an error.
     */
    private LinearLayout footerLayout;
    /**
     * Tap-to-retry text in the footer, shown with a failure message after a failed load; clicks go
     * to onClick.
     */
    private TextView moreText;

    /**
     * 头部试图
     */
    private View headerView = null;

    /**
     * 已点唱谁
     */
    private MyHorizontalScrollView1 horizontalScrollView = null;

    /**
     * 歌曲列表
     */
    private ArrayList<Song> songList = null;

    /**
     * 已点唱列表
     */
    private ArrayList<SortableSong> recommendList = null;

    /**
     * 歌曲类型列表
     */
    private ArrayList<KtvSongEntry> taskList = null;

    /**
     * 没有更多数据
     */
    private boolean noMoreData = false;

    /**
     * 正在加载
     */
    private boolean loading = false;

    /**
     * 滚动状态 1：触摸滚动，2：快速滚动
     */
    private int scrollState = 0;

    /**
     * 当前页码
     */
    private int page = 1;

    /**
     * 刷新UI
     */
    private final int MSG_REFRESH = 2;

    /**
     * 刷新
     */
    private final int MSG_REFRESH_AGAIN = 3;

    /**
     * 网络错误
     */
    private final int MSG_NET_ERROR = 5;

    /**
     * 加载失败
     */
    private final int MSG_LOAD_FAIL = 6;

    /**
     * 加载结果
     */
    private final int MSG_PAGE_LOADED = 7;

    /**
     * 周任务歌曲加载结果
     */
    private final int MSG_SONGS_LOADED = 8;

    /**
     * 周任务加载更多结果
     */
    private final int MSG_MORE_LOADED = 9;

    /**
     * 周任务结果
     */
    private final int MSG_WEEK_TASK_LOADED = 10;

    /**
     * 进度条
     */
    private View progressLayout = null;

    /**
     * 榜单类型
     */
    private int songType = 5;

    /**
     * 动态图标
     */
    private ImageView dynamicImage = null;

    /**
     * 动态配置
     */
    private KsongRankInfo dynamicInfo = null;

    /**
     * 周任务歌曲
     */
    private ArrayList<Song> weekTaskSongs = null;

    /**
     * 周任务列表请求页标
     */
    private int weekTaskPage = 1;

    /**
     * 周任务请求结束
     */
    private boolean weekTaskEnd = false;

    int queryFlag = 0;

    /**
     * Public no-argument constructor, which the Android fragment framework needs to re-create the
     * fragment.
     */
    public KTVFragment() {
    }

    /**
     * 添加状态行文字
     *
     * @param content
     */
    private void addStatusRow(ArrayList<Song> songList, String content) {
        // Appends six entries to the given list. Only the second one carries statusText; the other
        // five are empty Song objects. Used for the loading placeholder during a reload and for
        // the failure row when no songs are available.
        Song song = new Song();
        song.statusText = content;
        songList.add(new Song());
        songList.add(song);
        songList.add(new Song());
        songList.add(new Song());
        songList.add(new Song());
        songList.add(new Song());
    }

    /**
     * 打开歌单
     *
     * @param position
     */
    private void openSongRank(int position) {
        // position indexes weekTaskSongs when songType is 11, otherwise songList. A negative or
        // out-of-range index returns silently, and a null entry shows a warning toast.
        Song song = null;
        if (songType == 11) {
            //周任务
            if (position < 0) {
                return;
            }
            if (weekTaskSongs == null || position >= weekTaskSongs.size()) {
                return;
            }
            song = weekTaskSongs.get(position);
            if (song == null) {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_exit));
                return;
            }
        } else {
            if (position < 0) {
                return;
            }
            if (songList == null || position >= songList.size()) {
                return;
            }
            song = songList.get(position);
            if (song == null) {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_exit));
                return;
            }
        }

        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (activity != null) {
            // Nothing opens if the activity has already been collected.
            SongRankActivity.launch(activity, song.getSongId(), song, song.getSongName());
        }
    }

    //更新歌曲状态
    private void updateSongState(String key, int tag_) {
        // Linear search by song id in the list that songType selects. Only the first match is
        // updated, with the tag stored as its decimal string, so tag 3 becomes "3".
        ArrayList<Song> mSongList;
        if (songType == 11) {
            mSongList = weekTaskSongs;
        } else {
            mSongList = songList;
        }
        if (mSongList == null || mSongList.size() <= 0) {
            return;
        }
        for (int i = 0; i < mSongList.size(); i++) {
            // instanceof is false for a null element, so getSongId is never called on a null
            // entry; entries with a null id are skipped.
            if (mSongList.get(i) instanceof Song && mSongList.get(i).getSongId() != null) {
                if (mSongList.get(i).getSongId().equals(key)) {
                    mSongList.get(i).setTag(String.valueOf(tag_));
                    return;
                }
            }
        }
    }

    @Override
    public void onTagChanged(String songId, int tag) {
        // Stores the new tag first, so the full redraw that follows shows it.
        updateSongState(songId, tag);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongReady(Song song) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongFinished(Song song) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongProgress(Song song, int progress) {
        // Values 1 and 2 are AbsListView's touch-scroll and fling states, so per-row progress is
        // drawn only while the list is idle. Finish and ready events still redraw everything.
        if (scrollState == 1 || scrollState == 2) {
            return;
        }
        if (adapter != null) {
            adapter.updateSongItem(song, progress);
        }
    }

    /**
     * 切换歌曲类型
     *
     * @param index
     */
    @Override
    public void onTabClick(int index) {
        // index refers to taskList, and the entry's id is parsed as the list type. Any parse
        // failure or bad index is swallowed, leaving the current tab unchanged. A new type other
        // than 11 resets paging (page 1, noMoreData and loading cleared), empties songList and
        // reloads from page 1. Tapping the current type or the week-task tab only restores the
        // footer, and for 11 it re-shows the cached weekTaskSongs without a request.
        try {
            int type = Integer.parseInt(taskList.get(index).id);
            // Example: with songType 5, a tab with id "7" reloads the list, while a tab with id
            // "5" only resets the footer.
            if (type != songType && type != 11) {
                songType = type;
                page = 1;
                noMoreData = false;
                loading = false;
                footerLayout.setVisibility(View.VISIBLE);
                if (songList != null) {
                    songList.clear();
                }
                reloadSongList();
                if (adapter != null) {
                    adapter.selectedTab = songType;
                    adapter.setTabList(taskList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                loading = false;
                moreText.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                // Uses the end flag of the list being shown. INVISIBLE keeps the footer's space
                // but stops onScrollStateChanged from requesting more.
                if (type == 11 ? weekTaskEnd : noMoreData) {
                    footerLayout.setVisibility(View.INVISIBLE);
                }
                if (type == 11) {
                    showWeekTaskSongs();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 刷新数据
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加结果数据
     *
     * @param msg
     */
    private void appendSongPage(Message msg) {
        if (msg == null) {
            return;
        }

        // A null page, or one shorter than ResourceTextHelper.defaultTextSize, marks the end. If
        // that size were 20, a 12-song page appends its 12 songs and sets noMoreData.
        ArrayList<Song> results = (ArrayList<Song>) msg.obj;
        if (results == null || results.size() < ResourceTextHelper.defaultTextSize) {
            noMoreData = true;
        }
        if (songList == null) {
            songList = new ArrayList<Song>();
        }
        if (results != null) {
            songList.addAll(results);
        }
        // page holds the last page already in songList, and loadMoreSongs asks for page + 1. After
        // the cached page 1, it requests 2, and this step moves page to 2 so the next request is
        // 3. The step happens even for a short or null page.
        page++;
    }

    /**
     * 异步获得SongIDs
     */
    private void prefetchSongs() {
        // Fire-and-forget thread that refreshes the cached config and pre-reads the current type's
        // songs. Its results are not read here and errors are only printed. songType is read when
        // the thread runs, so a tab switch before then changes which type is fetched.
        new Thread() {
            public void run() {
                new SongRemoteRepository().refreshKtvInfo();
                try { SongListManager.getInstance().getPureSongs(songType, ResourceTextHelper.defaultTextSize); } catch (Exception e) { e.printStackTrace(); }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. The child views are bound later by initViews from onStart,
        // because bindListViews needs getView().
        return inflater.inflate(R.layout.ktv_fragment_layout, container, false);
    }

    @Override
    public void onArtistClick(Song song) {
        if (song == null) {
            return;
        }
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Opens the song list for the song's singer name.
        SongListActivity.startSongList(activity, 1, song.getSingerName(), null, false);
    }

    //显示周任务歌曲
    private void showWeekTaskSongs() {
        // Hands weekTaskSongs to the adapter and sets songType to 11, so later scroll, tap and tag
        // handling act on the week-task list. The songs' download state is attached through
        // SongListManager first. Does nothing before the adapter exists.
        if (adapter == null) {
            return;
        }
        //设置列表
        SongListManager.getInstance().attachDownloadState(weekTaskSongs);
        songType = 11;
        adapter.setDataList(weekTaskSongs);
        adapter.setTabList(taskList);
        adapter.selectedTab = songType;
        adapter.notifyDataSetChanged();
    }

    /**
     * 隐藏加载控件
     */
    private void hideProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    /**
     * 加载更多歌曲
     */
    private Message loadMoreSongs() {
        // Runs on the worker of requestLoadMore. -1000 means no outcome has been set yet. A null
        // list gives MSG_LOAD_FAIL, a list gives MSG_PAGE_LOADED with the list in obj,
        // NetworkException gives MSG_NET_ERROR and DataException gives MSG_LOAD_FAIL. Only another
        // exception type leaves -1000, and that exception then propagates after the finally block.
        Message message = Message.obtain();
        message.what = -1000;
        try {
            ArrayList<Song> results = SongListManager.getInstance().loadSongList(page + 1, ResourceTextHelper.defaultTextSize, songType);
            if (results == null) {
                message.what = MSG_LOAD_FAIL;
            } else {
                message.what = MSG_PAGE_LOADED;
                message.obj = results;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = MSG_NET_ERROR;
            Logger.kLog("internalCache--->>> KTVFragment doLoadMore netErr:" + e.getLocalizedMessage());
        } catch (DataException e) {
            e.printStackTrace();
            Logger.kLog("internalCache--->>> KTVFragment doLoadMore err:" + e.getLocalizedMessage());
            message.what = MSG_LOAD_FAIL;
        } finally {
            // A delivered result clears loading on the UI thread after handleResult has applied it.
            // requestLoadMore and requestSongs share this one flag.
            if (message.what == -1000) {
                loading = false;
            }
        }
        return message;
    }

    /**
     * 加载动态配置
     */
    private Void loadDynamicInfo() {
        // Runs off the UI thread from loadDynamicAsync. On a network error dynamicInfo keeps its
        // earlier value, so on the first load it stays null and showDynamicImage hides the banner.
        // The Void return only fits the async worker signature.
        SongRemoteRepository repository = new SongRemoteRepository();
        try {
            dynamicInfo = repository.fetchPrivinixRank();
        } catch (NetworkException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 请求周任务歌曲
     */
    private Message fetchSongPage(int curtPage, int msgWhat) {
        // what is always set to msgWhat, even on failure. On a failure, obj stays null and
        // weekTaskEnd becomes true, so no further pages are requested by scrolling. A null result leaves
        // weekTaskEnd unchanged.
        Message message = Message.obtain();
        SongRemoteRepository repository = new SongRemoteRepository();
        // The user id is read when the request runs, not when it was queued.
        String userId = UserSession.getInstance().getUserId();
        try {
            WeekTaskList result = repository.fetchWeekTaskList(userId, curtPage);
            message.what = msgWhat;
            if (result != null) {
                // A page with hasMore false still delivers its songs but ends week-task paging.
                if (!result.hasMore) {
                    weekTaskEnd = true;
                }
                message.obj = result.songs;
            }
        } catch (Exception e) {
            weekTaskEnd = true;
            message.what = msgWhat;
        }
        return message;
    }

    /**
     * Dispatches by what, for both Handler messages and async results, and ignores everything once
     * the fragment is destroyed. MSG_MORE_LOADED appends a week-task page. MSG_SONGS_LOADED and
     * MSG_WEEK_TASK_LOADED replace the whole week-task list. MSG_PAGE_LOADED appends a regular
     * page. The error cases swap the footer for moreText with a retry message.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }

        if (isDestroyed) {
            return;
        }
        switch (msg.what) {
            case MSG_REFRESH:
                refreshAdapter();
                break;
            case MSG_REFRESH_AGAIN:
                refreshAdapter();
                break;
            case MSG_MORE_LOADED:
                // The footer is reset before the result is checked; an empty or null page then
                // replaces it with the retry text.
                moreText.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                if (weekTaskEnd) {
                    footerLayout.setVisibility(View.INVISIBLE);
                }
                ArrayList<Song> results2 = (ArrayList<Song>) msg.obj;
                if (results2 != null && results2.size() > 0) {
                    if (weekTaskSongs == null) {
                        weekTaskSongs = new ArrayList<Song>();
                    }
                    weekTaskSongs.addAll(results2);
                    showWeekTaskSongs();
                    // weekTaskPage is the next page to request. It advances only after a non-empty
                    // page, so a retry asks for the same page again.
                    weekTaskPage++;
                } else {
                    footerLayout.setVisibility(View.GONE);
                    moreText.setVisibility(View.VISIBLE);
                    moreText.setText(ResourceTextHelper.getStringRes(R.string.load_data_fail_again_try));
                }
                break;
            case MSG_NET_ERROR:
                footerLayout.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(ResourceTextHelper.getStringRes(R.string.net_error_str));
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                break;
            case MSG_LOAD_FAIL:
                footerLayout.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(ResourceTextHelper.getStringRes(R.string.load_data_fail_again_try));
                MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.get_data_fail));
                break;
            case MSG_PAGE_LOADED:
                appendSongPage(msg);
                moreText.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                if (noMoreData) {
                    footerLayout.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case MSG_SONGS_LOADED:
            case MSG_WEEK_TASK_LOADED:
                moreText.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                if (weekTaskEnd) {
                    footerLayout.setVisibility(View.INVISIBLE);
                }
                ArrayList<Song> results = (ArrayList<Song>) msg.obj;
                // An empty or null first result leaves weekTaskSongs and taskList untouched and
                // shows no error, so the week-task tab never appears.
                if (results != null && results.size() > 0) {
                    if (weekTaskSongs == null) {
                        weekTaskSongs = new ArrayList<Song>();
                    }
                    weekTaskSongs.clear();
                    weekTaskSongs.addAll(results);
                    // Only the first load (MSG_SONGS_LOADED) inserts the synthetic tab with id
                    // "11" at the front of taskList. The reload after completion
                    // (MSG_WEEK_TASK_LOADED) reuses that tab, so it is not duplicated. Nothing is
                    // inserted when taskList is null or empty.
                    if (msg.what != MSG_WEEK_TASK_LOADED) {
                        if (taskList != null && taskList.size() > 0) {
                            KtvSongEntry daily = new KtvSongEntry();
                            daily.id = "11";
                            daily.name = "K歌周任务";
                            taskList.add(0, daily);
                        }
                    }
                    // This also switches the view to the week-task list on the first load, so that
                    // tab becomes selected whenever it has songs.
                    showWeekTaskSongs();
                    weekTaskPage++;
                }
            default:
                break;
        }
    }

    /**
     * Order matters. The header and footer must exist before bindListViews adds them, and loadData
     * needs progressLayout from bindListViews to show the spinner.
     */
    private void initViews() {
        createHeaderViews();// 创建View
        bindListViews();// 绑定列表
        loadData();
    }

    /**
     * 显示进度并在后台加载本地数据
     */
    private void loadData() {
        showProgress();
        // Reads the cached config and first page on a plain thread; loadLocalData returns to the
        // UI thread with runOnUiThread.
        new Thread(() -> loadLocalData()).start();
    }

    /**
     * 创建头部界面
     */
    private void createHeaderViews() {
        // Inflates the footer and header with no parent so bindListViews can attach them to the
        // list. If the activity is gone it returns early and these views stay null.
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        //添加footver布局
        LayoutInflater inflater = LayoutInflater.from(activity);
        footerView = inflater.inflate(R.layout.footer_more_view, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        footerLayout.setVisibility(View.VISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);

        headerView = inflater.inflate(R.layout.ktv_fragment_head_layout, null);
        dynamicImage = (ImageView) headerView.findViewById(R.id.dynamic_Iv);
        dynamicImage.setOnClickListener(this);

        (headerView.findViewById(R.id.search_song_layout)).setOnClickListener(v -> openSearch(activity, v));
    }

    /**
     * 更新已点唱谁列表
     */
    private void updateRecommendAdapter() {
        // Rebuilds the header strip and passes the current tabs to the adapter.
        refreshRecommendList();
        if (adapter != null) {
            adapter.setTabList(taskList);
        }
    }

    private void refreshRecommendList() {
        // The strip is shown only for a non-empty recommendList and a live activity, and hidden
        // when there is no list. When the activity is gone it keeps its current visibility.
        if (recommendList != null && recommendList.size() > 0 && activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                horizontalScrollView.setVisibility(View.VISIBLE);
                // A new adapter is built over the same recommendList on every call.
                HorizontalSongAdapter recommendAdapter = new HorizontalSongAdapter(activity, recommendList);
                horizontalScrollView.setAdapter(recommendAdapter);
            }
            return;
        }
        horizontalScrollView.setVisibility(View.GONE);
    }

    // 绑定列表
    private void bindListViews() {
        // Needs getView(), so it can only run after onCreateView. horizontalScrollView is looked
        // up inside headerView, which createHeaderViews must already have inflated.
        listView = (StickyListHeadersListView) getView().findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        progressLayout = getView().findViewById(R.id.progressLayout);
        horizontalScrollView = (MyHorizontalScrollView1) headerView.findViewById(R.id.myHorizontalScrollView);
        horizontalScrollView.setOnItemClickListener(this);
    }

    /**
     * 设置适配器
     *
     * @param activity
     */
    private void setupAdapter(Activity activity) {
        // Runs once on the UI thread after loadLocalData. It builds the main adapter over
        // songList, which holds either the cached first page or the failure rows. Then it starts
        // three background jobs: the first week-task page, the banner config and a prefetch.
        if (isDestroyed) {
            return;
        }
        hideProgress();
        loading = false;
        moreText.setVisibility(View.GONE);
        if (noMoreData) {
            moreText.setVisibility(View.GONE);
            footerLayout.setVisibility(View.INVISIBLE);
        }

        adapter = new LiveRoomSongAdapter(activity, songList, listView, this, this, false);
        adapter.setSongActionListener(this);
        adapter.setTabClickListener(this);
        adapter.selectedTab = songType;
        updateRecommendAdapter();
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        refreshAdapter();
        // With weekTaskPage at 1, requestSongs skips its end and loading guard, so this first
        // request always goes out.
        requestSongs(weekTaskPage, MSG_SONGS_LOADED);
        loadDynamicAsync();
        prefetchSongs();
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        // Order matters. loadCacheConfig sets songType from the first tab, and
        // loadSongListFromCache then reads that type's page.
        loadCacheConfig();
        loadSongListFromCache();
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (activity != null) {
            final Activity mActivity = activity;
            // activity is reassigned above and so cannot be captured by the lambda; the final copy
            // can.
            activity.runOnUiThread(() -> setupAdapter(mActivity));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check limits view building and loading to the first start; later starts reuse
        // the existing views and adapter.
        if (this.activityRef == null) {
            activityRef = new WeakReference<>(getActivity());
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ObtaFenManager.INSTANCE.setCurrentEventIn(SongPage.SINGSONG);
        if (adapter != null) {
            // Re-attaches download state to whichever list the adapter holds, songList or
            // weekTaskSongs, before redrawing; songList is attached again below either way.
            List<Song> tempList = (List<Song>) adapter.getDataList();
            SongListManager.getInstance().attachDownloadState(tempList);
            adapter.setDataList(tempList);
            adapter.notifyDataSetChanged();
        }
        DownloadManager.getInstance().addListener(this);
        SongListManager.getInstance().attachDownloadState(songList);
        // Queues MSG_REFRESH on the handler, so the redraw runs on a later pass of the message
        // loop rather than inside onResume.
        onSongPaid(null);
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }
        if (ResourceTextHelper.isClipboardChecked) {
            // The payment song listener is registered only when
            // ResourceTextHelper.isClipboardChecked is set.
            PaymentManager2.getInstance().setSongListener(this);
        }
        InfoCache.getInstance().setListener(this);
        boolean isWeekTaskFinished = Prefs.getBoolean(ResourceTextHelper.getStringRes(R.string.SP_KEY_WEEK_TASK_FINISH), false);
        // When the week-task tab is shown and the finish preference is set, paging resets to page
        // 1 so requestSongs' guard lets the reload through. The key is removed so each finish
        // triggers one reload, and MSG_WEEK_TASK_LOADED replaces the list without adding another
        // tab.
        if (songType == 11 && isWeekTaskFinished && activityRef != null) {
            weekTaskPage = 1;
            weekTaskEnd = false;
            Prefs.remove(ResourceTextHelper.getStringRes(R.string.SP_KEY_WEEK_TASK_FINISH));
            requestSongs(weekTaskPage, MSG_WEEK_TASK_LOADED);
        }
    }

    @Override
    public void onItemClick(MyHorizontalScrollView1 parent, View view, int position) {
        // position includes the prefix entry that loadCacheConfig puts at index 0 of
        // recommendList.
        openWebPage(recommendList.get(position).getUrl(), recommendList.get(position).getTitle());
    }

    /**
     * 浏览网页
     *
     * @param url
     * @param title
     */
    private void openWebPage(String url, String title) {
        // One WebViewController is created on first use and reused, with back navigation turned
        // off.
        if (webDialog == null) {
            Activity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            webDialog = new WebViewController(activity);
            webDialog.setAllowBack(false);
        }
        webDialog.show(url, title);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Records the state for onSongProgress. When the last position is visible and the footer
        // is VISIBLE, it requests the next page, using week-task paging for type 11 and regular
        // paging otherwise. The end flags return early before any position check.
        this.scrollState = scrollState;
        if (songType == 11) {
            //weekTast
            if (weekTaskEnd) {
                return;
            }
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    requestSongs(weekTaskPage, MSG_MORE_LOADED);
                }
            }
        } else {
            if (noMoreData) {
                return;
            }
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    requestLoadMore();
                }
            }
        }
    }

    private void loadDynamicAsync() {
        // The worker fills dynamicInfo and the callback shows or hides the banner. The static
        // helpers receive the fragment as host instead of capturing it.
        WeakAsyncTask.Companion.<KTVFragment, Void>with(this)
                .withAsyncExec(KTVFragment::runDynamicInfo)
                .withCallback(KTVFragment::onDynamicInfoLoaded)
                .start();
    }

    /**
     * Prefers the cached config and falls back to the asset file, which is decrypted with KCryptor
     * and parsed the same way. Any failure in the fallback is swallowed. If no config results,
     * recommendList, taskList and songType keep their defaults: null, null and 5.
     */
    private void loadCacheConfig() {
        // 读取配置
        SongRemoteRepository ktvMgr = new SongRemoteRepository();
        KtvInfo ktvInfo = ktvMgr.readCachedKtvInfo();
        if (ktvInfo == null) {
            Activity activity = null;
            if (activityRef != null) {
                try {
                    activity = activityRef.get();
                    if (activity != null) {
                        // 打开assets静态资源文件
                        InputStream inputStream = activity.getAssets().open("KTV_info1");
                        if (inputStream != null) {
                            // 读取并解密内容
                            byte[] bufferContent = KCryptor.decrypt(SecureFileUtils.readStreamFully(inputStream));
                            // 转换配置
                            ktvInfo = ktvMgr.parseKtvInfo(new String(bufferContent));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        if (ktvInfo != null) {
            // 已点歌曲
            recommendList = ktvInfo.getRecommendList();
            // Prefix entry at index 0 of the recommendations, with sort 0 and an empty icon URL.
            // onItemClick opens its URL like any other entry.
            SortableSong prefix = new SortableSong();
            prefix.setTitle("已点唱");
            prefix.setIconUrl("");
            prefix.setUrl("http://go_been_sing");
            prefix.setSort(0);
            recommendList.add(0, prefix);
            // 歌曲类型
            taskList = ktvInfo.getKtvSongs();
            if (taskList != null && taskList.size() > 0) {
                try {
                    // The first tab's id becomes the starting type; a non-numeric id leaves the
                    // default 5.
                    songType = Integer.parseInt(taskList.get(0).id);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 重新加载
     */
    private void reloadSongList() {
        // The pre-execute step swaps in the loading rows, the worker rereads page `page` (1 after
        // onTabClick) of the new type, and the callback rebinds the adapter.
        WeakAsyncTask.Companion.<KTVFragment, Void>with(this)
                .withPreExecute(KTVFragment::showLoadingPlaceholder)
                .withAsyncExec(KTVFragment::runSongListLoad)
                .withCallback(KTVFragment::onSongsRefreshed)
                .start();
    }

    /**
     * 请求加载更多
     */
    private void requestLoadMore() {
        // This keeps at most one load in flight. The flag is set here on the UI thread and cleared
        // once the result is delivered.
        if (this.noMoreData || loading) {
            return;
        }
        this.loading = true;
        WeakAsyncTask.Companion.<KTVFragment, Message>with(this)
                .withAsyncExec(KTVFragment::runLoadMore)
                .withCallback(KTVFragment::dispatchPageMessage)
                .start();
    }

    /**
     * 刷新列表，刷新数据
     */
    private void applySongList() {
        // Rebinds the adapter to the reloaded songList and shows the footer again unless that page
        // was the last. It creates the adapter if setupAdapter has not yet done so.
        loading = false;
        moreText.setVisibility(View.GONE);
        if (noMoreData) {
            moreText.setVisibility(View.GONE);
            footerLayout.setVisibility(View.INVISIBLE);
        }
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (adapter == null && activity != null) {
            adapter = new LiveRoomSongAdapter(activity, songList, listView, this, this, false);
        }
        if (adapter != null) {
            adapter.setDataList(songList);
            adapter.setSongActionListener(this);
            adapter.setTabClickListener(this);
            adapter.selectedTab = songType;
            adapter.setTabList(taskList);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            if (!noMoreData) {
                footerLayout.setVisibility(View.VISIBLE);
            }
        }

        // Starts the same background refresh and pre-read as prefetchSongs, for the newly selected
        // type.
        new Thread() {
            public void run() {
                new SongRemoteRepository().refreshKtvInfo();
                try { SongListManager.getInstance().getPureSongs(songType, ResourceTextHelper.defaultTextSize); } catch (Exception e) { e.printStackTrace(); }
            }
        }.start();
    }

    /**
     * 显示动态图片
     */
    private void showDynamicImage() {
        // The banner needs both linkUrl and imageUrl; without either it is hidden. The image is
        // cached under a key derived from its URL, with a default drawable.
        if (dynamicInfo == null) {
            dynamicImage.setVisibility(View.GONE);
            return;
        }

        if (dynamicInfo.linkUrl == null || dynamicInfo.imageUrl == null) {
            dynamicImage.setVisibility(View.GONE);
            return;
        }

        dynamicImage.setVisibility(View.VISIBLE);
        ImageLoader2.load(dynamicImage, dynamicInfo.imageUrl, ImageUrlBuilder.Companion.cacheKey(dynamicInfo.imageUrl), R.drawable.kuro_challenge_default);
    }

    /**
     * 从缓存中加载歌曲
     */
    private void loadSongListFromCache() {
        // Runs on background threads from loadLocalData and runSongListLoad. A thrown error leaves
        // songList as it was: null at first start, or the emptied list after a tab switch.
        try {
            songList = SongListManager.getInstance().loadSongList(page, ResourceTextHelper.defaultTextSize, songType);
        } catch (Exception e) {
            Logger.kLog("internalCache--->>> KTVFragment loadSongList err:" + e.getLocalizedMessage());
        }

        // A short page sets noMoreData. An empty or missing result also swaps in the failure rows,
        // so 0 songs gives noMoreData true and six placeholder rows.
        if (songList == null || songList.size() < ResourceTextHelper.defaultTextSize) {
            noMoreData = true;
        }

        if (songList == null || songList.size() <= 0) {
            songList = new ArrayList<Song>();
            addStatusRow(songList, "加载失败");
        }
    }

    /**
     * 查询周任务歌曲
     */
    private void requestSongs(final int curtPage, final int msgWhat) {
        // The guard applies only after the first page. With weekTaskPage 1 a request always goes
        // out, even while loading is set. Later it is dropped when the list has ended or another
        // load is running. The shared loading flag is cleared in dispatchSongMessage.
        if (weekTaskPage != 1 && (weekTaskEnd || loading)) {
            return;
        }
        loading = true;
        WeakAsyncTask.Companion.<KTVFragment, Message>with(this)
                .withAsyncExec(host -> runSongPage(curtPage, msgWhat, host))
                .withCallback(KTVFragment::dispatchSongMessage)
                .start();
    }

    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created during field initialization, so it uses the Looper of the thread that constructs the
     * fragment. Returning false lets Handler.handleMessage run after the callback.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleResult(msg);
            return false;
        }
    }).get());

    @Override
    public void onSongPaid(String album) {
        // Ignores album and only queues a full redraw.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreTxt) {
            // On the week-task tab, a tap clears weekTaskEnd first, so a list ended by a failed
            // fetch can be retried from weekTaskPage.
            if (songType == 11) {
                weekTaskEnd = false;
                requestSongs(weekTaskPage, MSG_MORE_LOADED);
            } else {
                requestLoadMore();
            }
        } else if (v.getId() == R.id.dynamic_Iv) {
            if (dynamicInfo != null && dynamicInfo.linkUrl != null) {
                Activity activity = null;
                if (activityRef != null) {
                    activity = activityRef.get();
                }
                if (activity != null) {
                    // Opens the banner link in the in-app browser activity.
                    Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
                    intent.putExtra("key_url", dynamicInfo.linkUrl);
                    intent.putExtra("key_ui_type", 0);
                    activity.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the download, cache and payment registrations made in onResume before the base
        // teardown.
        hideProgress();
        DownloadManager.getInstance().clearListener();
        InfoCache.getInstance().setListener(null);
        PaymentManager2.getInstance().setSongListener(null);
        Logger.kLog("KTVFragment destroy");
        super.onDestroy();
    }

    private static void openSearch(Activity activity, View v) {
        QuerySongActivity.launch(activity, null, false);
    }

    /**
     * Worker side of loadDynamicAsync.
     */
    private static Void runDynamicInfo(KTVFragment host) {
        return host.loadDynamicInfo();
    }

    private static void onDynamicInfoLoaded(KTVFragment host, Void result) {
        if (host.isDestroyed) {
            return;
        }
        host.showDynamicImage();
    }

    private static Message runLoadMore(KTVFragment host) {
        return host.loadMoreSongs();
    }

    /**
     * Callback for regular paging. It drops the result once the fragment is destroyed, and clears
     * loading only after handleResult has applied the page.
     */
    private static void dispatchPageMessage(KTVFragment host, Message message) {
        if (host.isDestroyed) {
            return;
        }
        host.handleResult(message);
        host.loading = false;
    }

    /**
     * Pre-execute step of reloadSongList. It shows the loading rows and makes the footer
     * INVISIBLE, so scrolling cannot request a page during the reload. setSelection(1) moves the
     * list to the first row after the header.
     */
    private static void showLoadingPlaceholder(KTVFragment host) {
        ArrayList<Song> tempList = new ArrayList<Song>();
        host.addStatusRow(tempList, "加载中...");
        host.footerLayout.setVisibility(View.INVISIBLE);
        if (host.adapter != null) {
            host.adapter.setDataList(tempList);
            host.adapter.notifyDataSetChanged();
            host.listView.setSelection(1);
        }
    }

    /**
     * Worker side of reloadSongList. It reads into songList and noMoreData, and applySongList
     * shows them.
     */
    private static Void runSongListLoad(KTVFragment host) {
        host.loadSongListFromCache();
        return null;
    }

    private static void onSongsRefreshed(KTVFragment host, Void result) {
        if (host.isDestroyed) {
            return;
        }
        host.applySongList();
    }

    /**
     * The extra leading parameters let requestSongs bind curtPage and msgWhat in a lambda.
     */
    private static Message runSongPage(int curtPage, int msgWhat, KTVFragment host) {
        return host.fetchSongPage(curtPage, msgWhat);
    }

    /**
     * Callback for week-task requests. It drops the result once the fragment is destroyed, and
     * otherwise applies it before clearing the shared loading flag.
     */
    private static void dispatchSongMessage(KTVFragment host, Message message) {
        if (host.isDestroyed) {
            return;
        }
        host.handleResult(message);
        host.loading = false;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onPageShow() {
    }

    @Override
    public void onIndexChanged(int position) {
        // Passes the raw position to openSongRank, which checks it against the current list.
        openSongRank(position);
    }

}
