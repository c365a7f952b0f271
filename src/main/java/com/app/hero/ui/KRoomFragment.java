/*
 * Runs a song-picking screen: a sticky-header list whose tabs come from a remote repository, with
 * server songs paged in and local tabs read from download, history and text managers. Start-up
 * goes from onViewCreated to readArgsAndInit, which sets up the views and then calls
 * loadInitialData; that task's background step loads tabs and the first page, and its callback
 * builds the adapter. Tab switches, paging and deletes each run as a WeakAsyncTask with a
 * pre-step, an async step and a callback, and each callback checks isDestroyed before touching
 * views. The async steps write items, tabId, page, reachedEnd and isLoading, and the scroll, click
 * and download callbacks read them. Listeners are registered in onResume and cleared in onDestroy.
 */
package com.app.hero.ui;

import app.async.WeakAsyncTask;
import chorus.ChorusItem;
import app.chorus.download.ChorusDownloader;
import app.chorus.download.DownloadManager;
import app.chorus.download.InfoCache;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongListManager;
import app.chorus.download.TextLoader;
import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;
import app.gift2.RoomInfo;
import app.ktv.adapter.LiveRoomSongAdapter;
import callback.ActivityCallback;
import app.listener.SongLongClickListener;
import app.listener.TabClickListener;
import app.live.LiveManager;
import model.KtvInfo;
import model.KtvSongEntry;
import model.LocalSong;
import model.LocalSong2;
import menu.MenuItem;
import model.SortableSong;
import model.Song;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;
import app.api.SongRemoteRepository;
import app.ui.adapter.HorizontalSongAdapter;
import app.util.AppUtils;
import app.util.DialogManager;
import app.util.Logger;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyHorizontalScrollView1;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The fragment is itself the listener for its adapter, action menu, tag scrollers and the
 * download, cache and payment managers, so every callback lands on this one instance and its
 * shared list state.
 */
public class KRoomFragment extends BaseFragment
        implements AbsListView.OnScrollListener, View.OnClickListener,
        MyHorizontalScrollView1.OnItemClickListener,
        SongActionListener, SongPayListener, TabClickListener, ActivityCallback, InfoCache.CacheListener, SongLongClickListener, ItemSelectListener {

    /**
     * Tab values handled as local modes; isLocalMode tests the same three numbers as literals, so
     * a change here has to be made there too.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_FAVORITE = -1;
    private static final int MODE_HISTORY = -2;

    /**
     * The what codes read by dispatchMessage; MSG_SELECT and MSG_REFRESH both only redraw the
     * adapter.
     */
    private static final int MSG_LOAD_MORE = 1;
    private static final int MSG_SELECT = 2;
    private static final int MSG_REFRESH = 3;

    // ── Views ──────────────────────────────────────────────────────────────────
    private LinearLayout footerMoreLayout;
    private TextView moreText;
    private Activity activity = null;
    private StickyListHeadersListView listView = null;
    private LiveRoomSongAdapter adapter = null;
    private WebViewController webViewController = null;
    private View footerView = null;
    private View headView = null;
    private MyHorizontalScrollView1 firstScrollView = null;
    private MyHorizontalScrollView1 secondScrollView = null;
    private View progressLayout = null;

    // ── State ──────────────────────────────────────────────────────────────────
    private ArrayList<Object> items = null;       // displayed list (mixed types)
    /**
     * Holds either the last server page or the text-loaded list, whichever loadSongs filled last.
     * The displayed items list beside it can hold Song, LocalSong, LocalSong2, ChorusItem and
     * placeholder Strings, so code reading it checks types with instanceof.
     */
    private ArrayList<Song> songs = null;       // online song list
    private ArrayList<SortableSong> tags = null;       // tag list
    private ArrayList<KtvSongEntry> tabItems = null;       // tab list from server
    /**
     * Holds the current tab's value, not its index. It keeps -100 until loadTabs parses the first
     * tab; if parsing fails it stays -100, which isLocalMode treats as a server tab.
     */
    private int tabId = -100;
    /**
     * Set when a page returns fewer than AppUtils.defaultTextSize entries or none, and always for
     * the download and text tabs. Once set, it stops loadMore and hides the footer.
     */
    private boolean reachedEnd = false;
    /**
     * Guards loadMore against overlapping requests. It is cleared by dispatchMessageSafe,
     * showSongList, setupAdapter and onTabSelected.
     */
    private boolean isLoading = false;
    private boolean funLmOn = false;
    private boolean liveRoom = true;
    /**
     * Last state reported to onScrollStateChanged; onSongProgress drops updates while it is
     * touch-scroll or fling.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Last page already in items. The next request asks for page + 1, and dispatchMessage raises
     * this only when that result is non-null.
     */
    private int page = 1;
    private ActionMenu actionMenu = null;
    /**
     * Set by onItemLongClick and kept until removeSelectedItem runs after the delete task;
     * deleteSelectedItem reads it from the async step.
     */
    private Object selectedItem = null;    // item selected for long-click delete
    private boolean searchVisible = true;
    private LinearLayout searchLayout = null;
    /**
     * Messages sent here, such as MSG_SELECT from onSongPaid, go to dispatchMessage. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            dispatchMessage(message);
            return false;
        }
    }).get());

    // ── Tab loading ────────────────────────────────────────────────────────────

    private void loadTabs() {
        // Runs in the initial task's async step before loadSongs, which depends on the tabId
        // chosen here. If no info comes back nothing changes; otherwise tabId becomes the first
        // tab's value, so a first tab with value 0 opens the history mode.
        SongRemoteRepository repo = new SongRemoteRepository();
        KtvInfo ktvData = repo.loadKtvInfo();
        if (ktvData != null) {
            searchVisible = ktvData.searchMode;
            tags = ktvData.getTags();
            tabItems = ktvData.getTabItems();
            if (tabItems != null && tabItems.size() > 0) {
                // A non-numeric first value leaves tabId as it was.
                try {
                    tabId = Integer.parseInt(tabItems.get(0).value);
                } catch (Exception e) {
                    // keep default
                }
            }
        }
    }

    /**
     * Start loading more songs for infinite scroll.
     */
    private void loadMore() {
        // Both scrolling to the end and tapping the footer text reach this. Either flag turns a
        // repeat call into a no-op, so at most one page request is pending at a time.
        if (reachedEnd || isLoading) return;
        isLoading = true;
        // Captured so that a result arriving after a tab switch is dropped. If the user moves from
        // tab 5 to tab 7 mid-request, ref.tabId is 7 and the page meant for tab 5 never reaches
        // appendSongs. isLoading is then not cleared by this callback, but onTabSelected has
        // already reset it.
        final int requestTab = tabId;
        WeakAsyncTask.Companion.<KRoomFragment, Message>runAsync(this)
                .setAsyncExec((ref) -> loadMoreAsync(ref))
                .setCallback((ref, msg) -> {
                    if (ref.tabId == requestTab) {
                        dispatchMessageSafe(ref, msg);
                    }
                })
                .launch();
    }

    /**
     * Switch to the currently selected tab and reload its songs.
     */
    private void switchTab() {
        // The pre-step shows the loading placeholder, and the async step reruns loadSongs with the
        // new tabId and the page 1 that onTabSelected set. The callback rebuilds the list only if
        // the fragment is still alive.
        WeakAsyncTask.Companion.<KRoomFragment, Void>runAsync(this)
                .setPreExecute((ref) -> showLoadingHint(ref))
                .setAsyncExec((ref) -> loadSongsAsync(ref))
                .setCallback((ref, v) -> showSongListSafe(ref, v))
                .launch();
    }

    /**
     * Build and display the song list with latest data.
     */
    private void showSongList() {
        // Runs in the tab-switch callback. It releases the paging guard and hides the footer's
        // text view.
        isLoading = false;
        moreText.setVisibility(View.GONE);

        // The adapter is created here only if none exists yet; otherwise the one from setupAdapter
        // is refilled.
        if (adapter == null) {
            adapter = new LiveRoomSongAdapter(activity, items, listView, this, this, false);
        }
        adapter.setDataList(items);
        adapter.setLongClickListener(this);
        adapter.setTabClickListener(this);
        adapter.setSongActionListener(this);
        // selectedTab is given the tab value, matching tabId, not a position.
        adapter.selectedTab = tabId;
        adapter.setTabList(tabItems);
        adapter.notifyDataSetChanged();

        listView.setVisibility(View.VISIBLE);

        // Refreshes remote info off the main thread, and also the cached list for server tabs.
        // tabId is read when the thread runs, not when it is started.
        new Thread() {
            @Override
            public void run() {
                new SongRemoteRepository().refreshKRoomInfo();
                if (!isLocalMode()) {
                    SongListManager.getInstance().refreshSongListCache(AppUtils.defaultTextSize, tabId);
                }
            }
        }.start();
    }

    // ── Data loading ───────────────────────────────────────────────────────────

    private boolean isLocalMode() {
        // Matches MODE_ALL, MODE_FAVORITE and MODE_HISTORY; any other value, including the initial
        // -100, counts as a server tab.
        return tabId == 0 || tabId == -1 || tabId == -2;
    }

    /**
     * Builds a fresh items list for the current tabId, from the async step of the initial and
     * tab-switch tasks. It also sets reachedEnd and posts the footer update, so callers only have
     * to hand items to the adapter.
     */
    private void loadSongs() {
        if (!isLocalMode()) {
            if (songs != null) {
                songs.clear();
            }
            try {
                // A thrown error leaves songs as the list cleared above, or null, so it counts as
                // a short page. With a page size of 20, a failure and a 12-song page both end
                // paging.
                songs = SongListManager.getInstance().loadSongList(page, AppUtils.defaultTextSize, tabId);
            } catch (Exception e) {
                Logger.kLog("internalCache--->>> loadSongList err:" + e.getLocalizedMessage());
            }
            if (songs == null || songs.size() < AppUtils.defaultTextSize) {
                reachedEnd = true;
            }
            items = new ArrayList<>();
            if (songs != null && songs.size() > 0) {
                items.addAll(songs);
            } else {
                // A placeholder keeps the list non-empty and shows a message instead of songs.
                addPlaceholder(items, "加载失败");
            }
        } else {
            items = new ArrayList<>();
            // MODE_ALL shows song history: page 1 is loaded here and later pages come through
            // loadMoreInBackground.
            if (tabId == MODE_ALL) {
                ArrayList<LocalSong> localSongs = SongListManager.getInstance().getSongHistory(1, AppUtils.defaultTextSize);
                if (localSongs == null || localSongs.size() < AppUtils.defaultTextSize) {
                    reachedEnd = true;
                }
                if (localSongs != null && localSongs.size() > 0) {
                    items.addAll(localSongs);
                } else {
                    addPlaceholder(items, "暂无数据");
                }
            } else if (tabId == MODE_FAVORITE) {
                // Downloaded songs are loaded all at once, so this tab never pages.
                ArrayList<Object> downloads = DownloadManager.getInstance().loadDownloadedSongs(null);
                // A null result becomes an empty list, which then gets the placeholder.
                items = downloads != null ? downloads : new ArrayList<>();
                if (items == null || items.size() <= 0) {
                    addPlaceholder(items, "暂无数据");
                }
                reachedEnd = true;
            } else if (tabId == MODE_HISTORY) {
                if (songs != null) {
                    songs.clear();
                }
                // The text-loaded list also replaces whatever server list songs held.
                songs = TextLoader.getInstance().loadSongs(null);
                if (songs != null && songs.size() > 0) {
                    items.addAll(songs);
                } else {
                    addPlaceholder(items, "暂无数据");
                }
                reachedEnd = true;
            }
        }
        // loadSongs runs in an async step, so the footer change is posted to the main thread
        // instead of being applied here.
        postUpdateFooter();
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private void removeSelectedItem() {
        // Runs in the delete callback. remove drops the first entry equal to the selected item,
        // and a list left empty gets the placeholder so the screen still shows a message.
        if (items != null) {
            if (selectedItem != null) {
                items.remove(selectedItem);
                selectedItem = null;
            }
            if (items.size() <= 0) {
                addPlaceholder(items, "暂无数据");
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds six String entries, with the text in the second and empty strings around it. Strings
     * fail every instanceof check in updateItemState, so placeholder rows are never updated.
     */
    private void addPlaceholder(ArrayList list, String text) {
        list.add("");
        list.add(text);
        list.add("");
        list.add("");
        list.add("");
        list.add("");
    }

    /**
     * Scans in order for the first Song, LocalSong2 or LocalSong whose id equals songId, and only
     * that item gets the new state. Song ids are null-checked first; the local types use
     * Objects.equals, so a null songId matches a null id.
     */
    private void updateItemState(String songId, int state) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Song) {
                Song song = (Song) item;
                if (song.getId() != null && song.getId().equals(songId)) {
                    song.setState(state);
                    break;
                }
            }
            if (item instanceof LocalSong2) {
                LocalSong2 local = (LocalSong2) item;
                if (Objects.equals(local.id, songId)) {
                    local.state = state;
                    break;
                }
            }
            if (item instanceof LocalSong) {
                LocalSong localSong = (LocalSong) item;
                if (Objects.equals(localSong.id, songId)) {
                    localSong.state = state;
                    break;
                }
            }
        }
    }

    /**
     * Runs from dispatchMessage with a non-null MSG_LOAD_MORE result. The same short-page rule as
     * loadSongs ends paging: with a page size of 20, 20 new songs keep it open and 19 close it.
     * The favorite and history tabs never reach here because reachedEnd is already set for them.
     */
    private void appendSongs(Message msg) {
        if (msg == null) {
            return;
        }
        if (!isLocalMode()) {
            ArrayList<Song> newSongs = (ArrayList<Song>) msg.obj;
            if (newSongs == null || newSongs.size() < AppUtils.defaultTextSize) {
                reachedEnd = true;
            }
            if (newSongs != null && newSongs.size() > 0) {
                items.addAll(newSongs);
            }
        } else if (tabId == MODE_ALL) {
            ArrayList<LocalSong> localSongs = (ArrayList<LocalSong>) msg.obj;
            if (localSongs == null || localSongs.size() < AppUtils.defaultTextSize) {
                reachedEnd = true;
            }
            if (localSongs != null && localSongs.size() > 0) {
                items.addAll(localSongs);
            }
        }
        postUpdateFooter();
        // Re-binds data and listeners before the redraw so the adapter shows the longer list.
        if (adapter != null) {
            adapter.selectedTab = tabId;
            adapter.setDataList(items);
            adapter.setTabList(tabItems);
            adapter.setLongClickListener(this);
            adapter.setTabClickListener(this);
            adapter.setSongActionListener(this);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Start delete operation for selected item.
     */
    private void startDelete() {
        // The pre-step shows progress, and the async step deletes the stored selectedItem from
        // storage. The callback hides progress and removes the item from items.
        WeakAsyncTask.Companion.<KRoomFragment, Void>runAsync(this)
                .setPreExecute((ref) -> showDeleteProgress(ref))
                .setAsyncExec((ref) -> runDelete(ref))
                .setCallback((ref, v) -> onDeleteFinished(ref, v))
                .launch();
    }

    /**
     * Delete the currently selected item (download or history).
     */
    private Void deleteSelectedItem() {
        // Only history entries on MODE_ALL and downloads on MODE_FAVORITE are deleted from
        // storage. Any other combination returns without a change, and removeSelectedItem still
        // takes the row out of the list.
        if (tabId == MODE_ALL && selectedItem instanceof LocalSong) {
            SongListManager.getInstance().deleteSongHistory(((LocalSong) selectedItem).id);
        } else if (tabId == MODE_FAVORITE) {
            if (selectedItem instanceof LocalSong2) {
                // State 3 routes to deleteDownloaded; any other state removes the download task
                // instead.
                if (((LocalSong2) selectedItem).state == 3) {
                    DownloadManager.getInstance().deleteDownloaded(((LocalSong2) selectedItem).id);
                } else {
                    DownloadManager.getInstance().removeTask(((LocalSong2) selectedItem).id);
                }
            } else if (selectedItem instanceof ChorusItem) {
                ChorusDownloader.getInstance().removeDownloaded(((ChorusItem) selectedItem).getSongId());
            }
        }
        return null;
    }

    // ── Background loading logic ───────────────────────────────────────────────

    /**
     * Background task to load more songs via pagination.
     */
    private Message loadMoreInBackground() {
        // Asks for page + 1 without changing page. dispatchMessage raises page only after a
        // non-null result, so a failed request is retried for the same page on the next attempt.
        Message msg = Message.obtain();
        if (!isLocalMode()) {
            try {
                ArrayList<Song> newSongs = SongListManager.getInstance().loadSongList(page + 1, AppUtils.defaultTextSize, tabId);
                msg.what = MSG_LOAD_MORE;
                msg.obj = newSongs;
            } catch (Exception e) {
                msg.what = MSG_LOAD_MORE;
                msg.obj = null;
                Logger.kLog("internalCache--->>> doLoadMoreSong err:" + e.getLocalizedMessage());
            }
        } else {
            // For other local tabs the message keeps what 0 and no obj, which dispatchMessage
            // ignores.
            if (tabId == MODE_ALL) {
                ArrayList<LocalSong> localSongs = SongListManager.getInstance().getSongHistory(page + 1, AppUtils.defaultTextSize);
                msg.what = MSG_LOAD_MORE;
                msg.obj = localSongs;
            }
        }
        return msg;
    }

    /**
     * Build long-click popup menu items.
     */
    private ArrayList<MenuItem> buildDeleteMenu() {
        // The id 1 set here is the value onItemSelected checks before it starts a delete.
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(1, "删除"));
        return menuItems;
    }

    /**
     * Dispatch result messages from background tasks.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // MSG_LOAD_MORE appends and advances page only for non-null data. Any other what value,
        // including 0, has no effect.
        switch (msg.what) {
            case MSG_LOAD_MORE:
                if (msg.obj != null) {
                    appendSongs(msg);
                    page++;
                }
                break;
            case MSG_SELECT:
            case MSG_REFRESH:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Show a web-view popup for tag info.
     */
    private void showPopup(String url, String screenParam) {
        // The controller is built once, using funLmOn and liveRoom as read at start-up, and reused
        // for later popups. It receives the tag's name and value.
        if (webViewController == null) {
            webViewController = new WebViewController(activity, funLmOn);
            webViewController.setAllowBack(liveRoom);
        }
        webViewController.showWithTitle(url, screenParam);
    }

    // ── Lifecycle helpers ──────────────────────────────────────────────────────

    private void readArgsAndInit() {
        // Missing extras default to a live room with the function off. Both values are read before
        // the views and the web popup use them.
        liveRoom = getActivity().getIntent().getBooleanExtra("IS_LIVE_ROOM", true);
        funLmOn = getActivity().getIntent().getBooleanExtra("IS_FUN_LM_ON", false);

        // Order matters here. The header and footer are inflated before initListView attaches them
        // and looks up the scroll views inside headView, and loadInitialData needs listView and
        // progressLayout already set.
        initHeaderViews();
        initTitleBar();
        initListView();
        loadInitialData();
    }

    private void initHeaderViews() {
        // The footer starts visible; updateFooterVisibility hides it once reachedEnd is set.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_more_view, null);
        footerMoreLayout = footerView.findViewById(R.id.moreLayout);
        footerMoreLayout.setVisibility(View.VISIBLE);
        moreText = footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);

        headView = LayoutInflater.from(activity).inflate(R.layout.ktv_fragment_head_layout, null);
        searchLayout = headView.findViewById(R.id.search_song_layout);
        searchLayout.setOnClickListener(this::onSearchClick);
    }

    /**
     * Applied once the tabs have loaded. It hides search when the server turned it off, fills the
     * tag rows and passes the tab list to the adapter.
     */
    private void refreshHeader() {
        if (!searchVisible) {
            searchLayout.setVisibility(View.GONE);
        }
        bindHorizontalTabs();
        if (adapter != null) {
            adapter.setTabList(tabItems);
        }
    }

    /**
     * With the second row visible, tags 0–2 go to the first row and tags 3–5 to the second, so
     * eight tags show as 3 + 3 and the last two are left out. Otherwise every tag goes into the
     * first row. onItemClick relies on this split when it adds 3 to a second-row index.
     */
    private void bindHorizontalTabs() {
        if (tags != null && tags.size() > 0) {
            if (secondScrollView.getVisibility() == View.VISIBLE) {
                ArrayList<SortableSong> firstList = new ArrayList<>();
                ArrayList<SortableSong> secondList = new ArrayList<>();
                for (int i = 0; i < tags.size() && i < 6; i++) {
                    if (i < 3) {
                        firstList.add(tags.get(i));
                    } else {
                        secondList.add(tags.get(i));
                    }
                }
                firstScrollView.setVisibility(View.VISIBLE);
                HorizontalSongAdapter adapter1 = new HorizontalSongAdapter(activity, firstList);
                adapter1.isLoading = true;
                adapter1.isCompact = true;
                firstScrollView.setAdapter(adapter1);
                HorizontalSongAdapter adapter2 = new HorizontalSongAdapter(activity, secondList);
                adapter2.isLoading = true;
                adapter2.isCompact = true;
                secondScrollView.setAdapter(adapter2);
            } else {
                firstScrollView.setVisibility(View.VISIBLE);
                HorizontalSongAdapter adapter = new HorizontalSongAdapter(activity, tags);
                adapter.isLoading = true;
                firstScrollView.setAdapter(adapter);
            }
        } else {
            firstScrollView.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        // requireView succeeds here because this runs from onViewCreated.
        TextView titleView = requireView().findViewById(R.id.titleTV);
        titleView.setText("点歌");
        View returnLayout = requireView().findViewById(R.id.topLeftLayout);
        returnLayout.setVisibility(View.VISIBLE);
        returnLayout.setOnClickListener(this::onBackClick);
    }

    private void initListView() {
        listView = requireView().findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // The header and footer are added as non-selectable rows before setupAdapter sets the
        // adapter. With the header at position 0, the first data row is position 1.
        listView.addHeaderView(headView, null, false);
        listView.addFooterView(footerView, null, false);
        progressLayout = requireView().findViewById(R.id.progressLayout);
        // Bind the two-row tag scrollers
        firstScrollView = headView.findViewById(R.id.myHorizontalScrollView);
        firstScrollView.setOnItemClickListener(this);
        secondScrollView = headView.findViewById(R.id.myHorizontalScrollView2);
        secondScrollView.setOnItemClickListener(this);

        // The second tag row shows only when the room info asks for it and the live screen is on
        // top of the activity stack.
        RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();

        if (roomInfo != null && roomInfo.showSecondRow && ActivityStack.getInstance().isLiveTopInStack()) {
            secondScrollView.setVisibility(View.VISIBLE);
        } else {
            secondScrollView.setVisibility(View.GONE);
        }
    }

    // ── Background loader: load tabs + first page of songs ────────────────────

    private void loadInitialData() {
        // The first load: the pre-step shows progress, the async step loads tabs and then the
        // first page, and the callback builds the adapter.
        WeakAsyncTask.Companion.<KRoomFragment, Void>runAsync(this)
                .setPreExecute((ref) -> showInitProgress(ref))
                .setAsyncExec((ref) -> loadTabsAndSongs(ref))
                .setCallback((ref, v) -> onInitReady(ref, v))
                .launch();
    }

    private static void showInitProgress(KRoomFragment ref) {
        ref.showProgress();
    }

    /**
     * loadTabs must run before loadSongs so that loadSongs sees the tabId picked from the first
     * tab.
     */
    private static Void loadTabsAndSongs(KRoomFragment ref) {
        ref.loadTabs();
        ref.loadSongs();
        return null;
    }

    private static void onInitReady(KRoomFragment ref, Void v) {
        // The task can finish after the fragment is gone; in that case the views are not touched.
        if (ref.isDestroyed) {
            return;
        }
        ref.setupAdapter();
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void postUpdateFooter() {
        KRoomFragment ref = this;
        HeroApplication.postToMainThread(() -> ref.updateFooterVisibility());
    }

    /**
     * The footer is shown again first, so a footer made INVISIBLE by showLoadingHint comes back
     * unless paging has ended.
     */
    private void updateFooterVisibility() {
        footerMoreLayout.setVisibility(View.VISIBLE);
        if (reachedEnd) {
            footerMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Always builds a new adapter from items, applies the header data, attaches the adapter to the
     * list and hides progress. It then starts the same background refresh that showSongList does.
     */
    private void setupAdapter() {
        isLoading = false;
        adapter = new LiveRoomSongAdapter(activity, items, listView, this, this, false);
        adapter.setLongClickListener(this);
        adapter.setTabClickListener(this);
        adapter.setSongActionListener(this);
        adapter.selectedTab = tabId;
        refreshHeader();
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        hideProgress();

        // Background refresh of remote data
        new Thread() {
            @Override
            public void run() {
                new SongRemoteRepository().refreshKRoomInfo();
                if (!isLocalMode()) {
                    SongListManager.getInstance().refreshSongListCache(AppUtils.defaultTextSize, tabId);
                }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kroom_fragment_layout, container, false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Updates the state of the matching item and refreshes the adapter.
     */
    @Override
    public void onTagChanged(String songId, int newState) {
        // Updates only the first matching item, then redraws the whole list.
        updateItemState(songId, newState);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongReady(Song song) {
        if (adapter != null) {
            adapter.removeSongFromList(song);
        }
    }

    // ── ItemSelectListener ─────────────────────────────────────────────────────

    @Override
    public void onItemSelected(int which) {
        // Matches the menu id from buildDeleteMenu; without a long-clicked item there is nothing
        // to delete.
        if (which == 1) {
            if (selectedItem != null) {
                startDelete();
            }
        }
    }

    @Override
    public void onSongFinished(Song song) {
        if (adapter != null) {
            adapter.markSongFinished(song);
        }
    }

    // ── TabClickListener ──────────────────────────────────────────────────────

    @Override
    public void onTabSelected(int tabId) {
        // The parameter is a position in tabItems and shadows the field, which holds the tab's
        // parsed value. Any failure, such as an out-of-range index or a non-numeric value, is
        // swallowed and the current tab stays.
        try {
            int tabVal = Integer.parseInt(tabItems.get(tabId).value);
            // Value -2, the text history mode, opens only if DialogManager.checkFeature approves
            // the PhoneAudio feature.
            if (tabVal == -2) {
                if (!DialogManager.checkFeature(DialogManager.Feature.PhoneAudio, null)) {
                    return;
                }
            }
            // Selecting the current tab again does nothing. A new tab resets page to 1, clears the
            // end and loading flags and shows the footer before switchTab reloads.
            if (tabVal != this.tabId) {
                page = 1;
                reachedEnd = false;
                isLoading = false;
                footerMoreLayout.setVisibility(View.VISIBLE);
                this.tabId = Integer.parseInt(tabItems.get(tabId).value);
                switchTab();
                if (adapter != null) {
                    adapter.selectedTab = this.tabId;
                    adapter.setTabList(tabItems);
                    adapter.setTabClickListener(this);
                    adapter.setSongActionListener(this);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // position indexes items directly, so it must be the item's index in the data list.
        selectedItem = items.get(position);
        actionMenu = new ActionMenu(activity, this);
        actionMenu.setMenuItems(buildDeleteMenu());
        actionMenu.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listeners that onResume registers, so the managers stop calling into this
        // fragment.
        DownloadManager.getInstance().setListener(null);
        InfoCache.getInstance().setListener(null);
    }

    @Override
    public void onSongPaid(String orderId) {
        // Only posts a redraw; orderId is not used.
        handler.sendEmptyMessage(MSG_SELECT);
    }

    @Override
    public void onResume() {
        // Re-registers listeners each time the screen returns. onSongPaid(null) forces a redraw,
        // and a ready order brings up the verify dialog.
        super.onResume();
        if (adapter != null) {
            adapter.selectedTab = tabId;
            adapter.notifyDataSetChanged();
        }
        DownloadManager.getInstance().setListener(this);
        onSongPaid(null);
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }
        if (AppUtils.isClipboardChecked) {
            PaymentManager2.getInstance().setSongListener(this);
        }
        InfoCache.getInstance().setListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Recorded before the end check so that onSongProgress always sees the latest state.
        // Positions count the header and footer: with 20 items getCount is 22, and reaching
        // position 21, the footer, loads the next page if the footer is VISIBLE.
        this.scrollState = scrollState;
        if (reachedEnd) return;
        int lastVisible = view.getLastVisiblePosition();
        int totalCount = view.getCount();
        if (lastVisible == totalCount - 1) {
            if (footerMoreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the footer text loads the next page by hand, through the same guards as
        // scrolling.
        if (id == R.id.moreTxt) {
            loadMore();
        }
    }

    /**
     * Updates the progress of a song item in the list.
     */
    @Override
    public void onSongProgress(Song song, int progress) {
        // Skip progress updates during scroll to avoid janky rendering
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            return;
        }
        if (adapter != null) {
            adapter.updateSongItem(song, progress);
        }
    }

    @Override
    public void onItemClick(MyHorizontalScrollView1 scrollView, View view, int index) {
        // A second-row index is offset by 3 to reach tags 3–5, matching the split in
        // bindHorizontalTabs.
        if (scrollView == firstScrollView) {
            showPopup(tags.get(index).getName(), tags.get(index).getValue());
        } else if (scrollView == secondScrollView) {
            showPopup(tags.get(index + 3).getName(), tags.get(index + 3).getValue());
        }
    }

    @Override
    public void onArtistClick(Song song) {
        if (song != null) {
            // A song with a non-blank owner opens that user's space whatever its type. A type -1
            // song without an owner does nothing, and any other ownerless song opens a song list
            // under its name.
            if (song.getType() == -1) {
                if (song.owner != null && song.owner.trim().length() > 0) {
                    UserSpaceInfoActivity.openUserSpace(activity, song.owner);
                }
            } else if (song.owner != null && song.owner.trim().length() > 0) {
                UserSpaceInfoActivity.openUserSpace(activity, song.owner);
            } else {
                SongListActivity.startSongList(activity, 1, song.getName(), null, liveRoom);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity is cached before readArgsAndInit, because view inflation and the adapters use
        // it.
        activity = getActivity();

        readArgsAndInit();
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private static void showDeleteProgress(KRoomFragment ref) {
        ref.showProgress();
    }

    /**
     * Runs in the delete task's async step. Only storage changes here; the list itself changes in
     * onDeleteFinished.
     */
    private static Void runDelete(KRoomFragment ref) {
        return ref.deleteSelectedItem();
    }

    private static void onDeleteFinished(KRoomFragment ref, Void v) {
        if (ref.isDestroyed) {
            return;
        }
        ref.hideProgress();
        ref.removeSelectedItem();
    }

    private void onSearchClick(View view) {
        QuerySongActivity.launch(activity, null, liveRoom);
    }

    private void onBackClick(View view) {
        activity.finish();
    }

    private static Message loadMoreAsync(KRoomFragment ref) {
        return ref.loadMoreInBackground();
    }

    private static Void loadSongsAsync(KRoomFragment ref) {
        ref.loadSongs();
        return null;
    }

    /**
     * Swaps the adapter to a loading placeholder without touching items, then scrolls to position
     * 1, just past the header. The footer becomes INVISIBLE rather than VISIBLE, so
     * onScrollStateChanged cannot start loadMore during the switch.
     */
    private static void showLoadingHint(KRoomFragment ref) {
        ArrayList loading = new ArrayList();
        ref.addPlaceholder(loading, "加载中");
        if (ref.adapter != null) {
            ref.adapter.setDataList(loading);
            ref.adapter.notifyDataSetChanged();
            ref.listView.setSelection(1);
        }
        ref.footerMoreLayout.setVisibility(View.INVISIBLE);
    }

    private static void showSongListSafe(KRoomFragment ref, Void v) {
        if (ref.isDestroyed) {
            return;
        }
        ref.showSongList();
    }

    private static void dispatchMessageSafe(KRoomFragment ref, Message msg) {
        // isLoading is cleared before the destroyed check, so a late result still releases the
        // guard even when it is not shown.
        ref.isLoading = false;
        if (ref.isDestroyed) {
            return;
        }
        ref.dispatchMessage(msg);
    }
}
