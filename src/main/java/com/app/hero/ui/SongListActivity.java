/*
 * Shows one list of songs, chosen by an integer type taken from the launching intent plus an
 * optional keyword, and loads it a page at a time. Each load runs on a background task and returns
 * an Android Message whose what code says what happened: loaded, empty, network error, page failed
 * or page appended. handleResult applies that code on the UI thread and rebuilds the adapter or
 * switches the footer and empty views. The fields songs, page, reachedEnd and loading are shared
 * by the first load, the page loads and the footer logic. Download, payment, cache and index
 * callbacks update single items and post refresh codes to handler3, so the list redraws on the
 * handler's thread.
 */
package com.app.hero.ui;

import adapter.SongListAdapter;
import app.async.WeakAsyncTask;
import exception.DataException;
import exception.NetworkException;
import app.listener.IndexListener;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;
import util.Logger;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import callback.ActivityCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import model.Song;

import chorus.ChorusItem2;

import playmode.PlayMode;
import playmode.PlayModeManager;

import app.api.SongRemoteRepository;

import app.chorus.download.DownloadManager;
import app.chorus.download.InfoCache;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongListManager;

public class SongListActivity extends SwipeBackAnimActivity implements SongPayListener, AbsListView.OnScrollListener, SongActionListener,
        View.OnClickListener, SongListManager.RefreshListener, InfoCache.CacheListener, IndexListener, ActivityCallback {

    /**
     * Selects the data source; defaults to 5 and is replaced in onCreate by the "type" intent
     * extra, and it is then grouped by isSingerType, isArtistType and isSourceType.
     */
    private int type = 5;
    private String keyWord = null;
    private int scrollState = 0;
    /**
     * The backing list handed to SongListAdapter; appendSongs adds to this same list, so the
     * adapter's notify calls redraw the new rows without a rebuild; it can hold Song and
     * ChorusItem2 entries.
     */
    private List songs = null;
    private View progressLayout = null;
    private LinearLayout noSongLayout = null;
    private TextView noSongText = null;
    private SongListAdapter adapter4 = null;
    private boolean liveRoom = false;

    private boolean singerListMode = false;

    /**
     * These codes match the literal what values that the loaders set and that handleResult
     * switches on; the code uses the literals, not these fields.
     */
    private final int msgLoaded = 1;
    private final int msgEmpty = 2;
    private final int msgUpdate = 4;
    private final int msgRefresh = 5;
    private final int msgStateChanged = 6;
    private final int msgNetError = 7;
    private final int msgMoreNetError = 8;
    private final int msgMoreFailed = 9;
    private final int msgMoreLoaded = 10;
    private final int msgNotify = 11;

    // 分页相关
    private boolean reachedEnd = false;
    /**
     * True from the moment loadMore starts a page request until handleResultIfAlive runs, so
     * scroll events and footer taps don't start a second request for the same page.
     */
    private boolean loading = false;
    /**
     * The last page already loaded; page loads request page + 1, and appendSongs increments it
     * only after a page arrives.
     */
    private int page = 1;

    // 底部加载更多视图
    private View footerView = null;
    private LinearLayout moreLayout = null;
    private TextView moreText = null;

    /**
     * Routes every posted code into handleResult; returning false lets the Handler also run its
     * own handleMessage, which does nothing here.
     */
    private Handler handler3 = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handleResult(msg);
            return false;
        }
    }).get());

    private SongRemoteRepository repository = null;

    /**
     * keyWord is null for singer types, so type 111 with no keyword selects TYPE_LIST; any keyword
     * selects SINGER_LIST in singer-list mode and KEYWORD_LIST otherwise; any other case leaves
     * the shared mode as it was.
     */
    private void applySongMode() {
        if (keyWord == null) {
            if (type == 111) {
                PlayModeManager.getInstance().mode = PlayMode.TYPE_LIST;
            }
        } else {
            if (singerListMode) {
                PlayModeManager.getInstance().mode = PlayMode.SINGER_LIST;
            } else {
                PlayModeManager.getInstance().mode = PlayMode.KEYWORD_LIST;
            }
        }
    }

    /**
     * 初始加载数据
     */
    private Message buildInitialMessage() {

        // Runs on the background thread; a type outside all four groups returns null, which
        // handleResult ignores, so the progress view hides and nothing else is shown.
        if (type == 1000) {
            return loadDefaultSongs();
        }

        if (isSingerType()) {
            return loadTypeSongs();
        }

        if (isArtistType()) {
            return loadKeywordSongs();
        }

        if (isSourceType()) {
            return loadSourceSongs();
        }
        return null;
    }

    /**
     * Loads the page after the current one for the same source the first load used; it returns 10
     * with the new list, 9 for no result or a DataException, and 8 for a NetworkException.
     */
    private Message loadPageMessage() {
        Message msg = Message.obtain();
        // Sentinel that matches no case in handleResult; each path below replaces it.
        msg.what = 0 - 1000;
        List result = null;
        try {

            if (isArtistType()) {
                if (ResourceTextHelper.getStringRes(R.string.AS_all_man_song).equals(keyWord)) {
                    result = SongListManager.getInstance().getMaleSongs(page + 1, ResourceTextHelper.defaultTextSize);
                } else if (ResourceTextHelper.getStringRes(R.string.AS_all_woman_song).equals(keyWord)) {
                    result = SongListManager.getInstance().getFemaleSongs(page + 1, ResourceTextHelper.defaultTextSize);
                } else if (ResourceTextHelper.getStringRes(R.string.AS_all_group).equals(keyWord)) {
                    result = SongListManager.getInstance().getGroupSongs(page + 1, ResourceTextHelper.defaultTextSize);
                } else {
                    result = getRepository().getSingerSongs(page + 1, ResourceTextHelper.defaultTextSize, keyWord);
                }
            } else if (isSingerType()) {
                switch (type) {
                    case 5:
                        result = SongListManager.getInstance().getPopularitySongList(page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                    case 111:
                        result = SongListManager.getInstance().getTypeListSongs(page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                    case 6:
                        result = SongListManager.getInstance().getSingerSongs(page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                    case 7:
                        result = SongListManager.getInstance().getKtvSongList(page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                    case 4:
                        result = SongListManager.getInstance().getAccidenceSongs(page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                    case 8:
                        result = SongListManager.getInstance().getPowerSongList(page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                }
            } else if (isSourceType()) {
                switch (type) {
                    case 14:
                        result = getRepository().searchSystemSongs(keyWord, page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                    case 15:
                        result = getRepository().searchNetSongs(keyWord, page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                    case 16:
                        result = getRepository().searchChorusSongs(keyWord, page + 1, ResourceTextHelper.defaultTextSize);
                        break;
                    case 19:
                        result = getRepository().searchYoutubeSongs(keyWord, page + 1);
                        break;
                }
            }

            // Types 18 and 1000 have no branch above, so they land here with a null result and get
            // code 9.
            if (result == null) {
                msg.what = 9;
            } else {
                msg.what = 10;
                msg.obj = result;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 8;
        } catch (DataException e) {
            e.printStackTrace();
            msg.what = 9;
        }
        return msg;
    }

    /**
     * The type 1000 path fetches a single list with no paging, so reachedEnd is set to true before
     * the request and checkEnd keeps it true.
     */
    private Message loadDefaultSongs() {
        Message msg = Message.obtain();
        msg.what = 0 - 1000;
        // Paging state is reset here because this runs as a fresh first load; the other loaders
        // reset it the same way but set reachedEnd to false.
        reachedEnd = true;
        loading = false;
        page = 1;

        try {
            songs = SongListManager.getInstance().getAuctionSongs();
            // An empty or null remote result falls back to the locally stored list, and only if
            // that is empty too does the code report 2, the empty view.
            if (songs == null || songs.size() <= 0) {
                songs = SongListManager.getInstance().loadLocalAuctionSongs();
                if (songs == null || songs.size() <= 0) {
                    msg.what = 2;
                } else {
                    msg.what = 1;
                }
            } else {
                msg.what = 1;
            }
        } catch (NetworkException e) {
            songs = SongListManager.getInstance().loadLocalAuctionSongs();
            if (songs == null || songs.size() <= 0) {
                msg.what = 7;
            } else {
                msg.what = 1;
            }
            e.printStackTrace();
        } catch (DataException e) {
            songs = SongListManager.getInstance().loadLocalAuctionSongs();
            if (songs == null || songs.size() <= 0) {
                msg.what = 2;
            } else {
                msg.what = 1;
            }
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Loads page 1 for the singer-type group (4, 5, 6, 7, 8, 111) and falls back to the cached
     * copy of the same list when the result is empty or the request throws.
     */
    private Message loadTypeSongs() {
        Message msg = Message.obtain();
        msg.what = 0 - 1000;
        reachedEnd = false;
        loading = false;
        page = 1;

        try {

            switch (type) {
                case 4:
                    songs = SongListManager.getInstance().getAccidenceSongs(page, ResourceTextHelper.defaultTextSize);
                    break;
                case 5:
                    songs = SongListManager.getInstance().getPopularitySongList(page, ResourceTextHelper.defaultTextSize);
                    break;
                case 111:
                    songs = SongListManager.getInstance().getTypeListSongs(page, ResourceTextHelper.defaultTextSize);
                    break;
                case 6:
                    songs = SongListManager.getInstance().getSingerSongs(page, ResourceTextHelper.defaultTextSize);
                    break;
                case 7:
                    songs = SongListManager.getInstance().getKtvSongList(page, ResourceTextHelper.defaultTextSize);
                    break;
                case 8:
                    songs = SongListManager.getInstance().getPowerSongList(page, ResourceTextHelper.defaultTextSize);
                    break;
            }
            // loadFallbackSongs has no case for 111, so for that type songs keeps the empty or
            // null remote result and the code becomes 2.
            if (songs == null || songs.size() <= 0) {
                loadFallbackSongs();
                if (songs == null || songs.size() <= 0) {
                    msg.what = 2;
                } else {
                    msg.what = 1;
                }
            } else {
                msg.what = 1;
            }

        } catch (NetworkException e) {
            loadFallbackSongs();
            if (songs == null || songs.size() <= 0) {
                msg.what = 7;
            } else {
                msg.what = 1;
            }
            e.printStackTrace();
        } catch (DataException e) {
            loadFallbackSongs();
            if (songs == null || songs.size() <= 0) {
                msg.what = 2;
            } else {
                msg.what = 1;
            }
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Loads page 1 for the keyword-search group (14, 15, 16, 18, 19) with no cache fallback: an
     * empty result gives 2, a network failure 7 and a data failure 2.
     */
    private Message loadSourceSongs() {
        Message msg = Message.obtain();
        msg.what = 0 - 1000;
        reachedEnd = false;
        loading = false;
        page = 1;
        try {
            if (type == 14) {
                songs = getRepository().searchSystemSongs(keyWord, page, ResourceTextHelper.defaultTextSize);
            } else if (type == 15) {
                songs = getRepository().searchNetSongs(keyWord, page, ResourceTextHelper.defaultTextSize);
            } else if (type == 16) {
                songs = getRepository().searchChorusSongs(keyWord, page, ResourceTextHelper.defaultTextSize);
            } else if (type == 18) {
                // Type 18 takes no page arguments, and checkEnd always marks it as ended, so it
                // never requests a second page.
                songs = getRepository().getDownloadedAndHotSongs(keyWord);
            } else if (type == 19) {
                songs = getRepository().searchYoutubeSongs(keyWord, page);
            }
            if (songs == null || songs.size() <= 0) {
                msg.what = 2;
            } else {
                msg.what = 1;
            }
        } catch (NetworkException e) {
            msg.what = 7;
            e.printStackTrace();
        } catch (DataException e) {
            msg.what = 2;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * showLoading runs first and needs progressLayout and moreLayout, which initViews sets up
     * before calling this; the result reaches handleResult through hideLoadingAndHandle.
     */
    private void startInitialLoad() {

        WeakAsyncTask.Companion.<SongListActivity, Message>with(this).withPreExecute(SongListActivity::showLoading).withAsyncExec(activity -> activity.buildInitialMessage()).withCallback(SongListActivity::hideLoadingAndHandle).start();
    }

    /**
     * Replaces songs with a cached list for the matching type; for 111 or any other type it leaves
     * songs untouched.
     */
    private void loadFallbackSongs() {
        switch (type) {
            case 4:
                songs = SongListManager.getInstance().getCachedEasySongs(ResourceTextHelper.defaultTextSize);
                break;
            case 5:
                songs = SongListManager.getInstance().getCachedPopularitySongs(ResourceTextHelper.defaultTextSize);
                break;
            case 6:
                songs = SongListManager.getInstance().getCachedSingerSongs(ResourceTextHelper.defaultTextSize);
                break;
            case 7:
                songs = SongListManager.getInstance().getCachedKtvSongs(ResourceTextHelper.defaultTextSize);
                break;
            case 8:
                songs = SongListManager.getInstance().getCachedPowerSongs(ResourceTextHelper.defaultTextSize);
                break;
        }
    }

    /**
     * Artist types use the keyword to choose the source: three keywords equal to localized
     * resource strings pick the male, female or group lists, and any other keyword is sent as a
     * singer query.
     */
    private Message loadKeywordSongs() {
        Message msg = Message.obtain();
        msg.what = 0 - 1000;
        reachedEnd = false;
        loading = false;
        page = 1;
        try {
            if (ResourceTextHelper.getStringRes(R.string.AS_all_man_song).equals(keyWord)) {
                songs = SongListManager.getInstance().getMaleSongs(page, ResourceTextHelper.defaultTextSize);
            } else if (ResourceTextHelper.getStringRes(R.string.AS_all_woman_song).equals(keyWord)) {
                songs = SongListManager.getInstance().getFemaleSongs(page, ResourceTextHelper.defaultTextSize);
            } else if (ResourceTextHelper.getStringRes(R.string.AS_all_group).equals(keyWord)) {
                songs = SongListManager.getInstance().getGroupSongs(page, ResourceTextHelper.defaultTextSize);
            } else {
                songs = getRepository().getSingerSongs(page, ResourceTextHelper.defaultTextSize, keyWord);
            }
            if (songs == null || songs.size() <= 0) {
                msg.what = 2;
            } else {
                msg.what = 1;
            }
        } catch (NetworkException e) {
            msg.what = 7;
            e.printStackTrace();
        } catch (DataException e) {
            msg.what = 2;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Called on the UI thread, both from handler3 and from the task callbacks; every view change
     * for a load result happens here.
     */
    @SuppressWarnings("unchecked")
    private void handleResult(Message msg) {

        // buildInitialMessage can return null for a type outside all groups.
        if (msg == null) {
            return;
        }
        // Results can still arrive after onDestroy has cleared songs and adapter4, so they are
        // dropped here.
        if (this.destroyed) {
            return;
        }
        switch (msg.what) {
            case 1: // 映射列表

                // 检测是否到底
                checkEnd();

                // A new adapter is built on every code 1 around the current songs list, and the
                // list used by later page loads is this same one.
                adapter4 = new SongListAdapter(this, songs, getListView(), this, this, liveRoom, type == 1000, this);
                if (isArtistCategory() || isSingerType()) {
                    adapter4.indexMode = true;
                    adapter4.setIndexListener(this);
                }
                setListAdapter(adapter4);

                // 控制footer显示
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the footer's space but, like GONE, stops onScrollStateChanged
                // from loading more, since that only fires while moreLayout is VISIBLE.
                if (reachedEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }

                break;
            case 2: // 无歌曲
                noSongText.setVisibility(View.VISIBLE);
                noSongLayout.setVisibility(View.VISIBLE);
                noSongText.setText("暂未搜索到歌曲");
                break;
            // Codes 4, 5, 11 and 6 all only redraw the current rows; 4 comes from onSongPaid and 6
            // from onTagChanged.
            case 4:
            case 5:
            case 11:
                if (adapter4 != null) {
                    adapter4.notifyDataSetChanged();
                }
                break;
            // Posted by onTagChanged after updateItemState has already changed the item's state in
            // songs.
            case 6:
                refreshAdapter();

                break;
            case 7: // 网络错误
                noSongText.setText(ResourceTextHelper.getStringRes(R.string.net_error));
                noSongLayout.setVisibility(View.VISIBLE);
                break;
            // Page failures keep the rows already shown and replace the footer spinner with text;
            // tapping the footer then retries through onClick.
            case 8:
                showError(ResourceTextHelper.getStringRes(R.string.net_error_str));
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                break;
            case 9: // 加载失败
                showError(ResourceTextHelper.getStringRes(R.string.load_data_fail_again_try));
                break;
            // appendSongs may set reachedEnd when the page was short, so the footer check must
            // come after it.
            case 10: // 加载更多
                appendSongs(msg);
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (reachedEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * The footer is added first because showLoading in startInitialLoad touches moreLayout; the
     * progress view is shown before the load starts and hidden by hideLoadingAndHandle.
     */
    private void initViews(String title) {

        // The footer goes onto the ListView here, before handleResult sets any adapter.
        initFooter();

        noSongLayout = (LinearLayout) findViewById(R.id.no_song);
        noSongText = (TextView) findViewById(R.id.tvNoSong);
        progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);

        SongListManager.getInstance().setRefreshListener(this);
        if (liveRoom) {
            this.getListView().setSelector(R.color.transparent);
        } else {
            this.getListView().setSelector(R.drawable.song_list_selector);
        }

        getListView().setOnScrollListener(this);
        initTitle(title);

        startInitialLoad();
    }

    /**
     * The footer starts GONE, and while it is not VISIBLE, scrolling to the end doesn't load a
     * page; code 1 or 10 shows it.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.GONE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerView.setOnClickListener(this);
        getListView().addFooterView(footerView);
    }

    /**
     * 初始化标题
     *
     * @param title 外部，可能没有
     */
    private void initTitle(String title) {
        // A blank or missing title falls back to a title chosen by type in setEmptyTitle.
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        if (title == null || title.trim().length() <= 0) {
            setEmptyTitle(titleTV);
        } else {
            titleTV.setText(title);
        }
        View leftBtn = findViewById(R.id.topLeftLayout);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While PaymentManager2 reports an order ready, the back arrow does nothing,
                // matching onKeyDown for the back key.
                if (PaymentManager2.getInstance().isOrderReady()) {
                    return;
                }
                finish();
            }
        });
    }

    /**
     * True only for the three keywords that pick the male, female and group lists; handleResult
     * then turns on the adapter's index mode.
     */
    private boolean isArtistCategory() {
        return keyWord != null
                && (ResourceTextHelper.getStringRes(R.string.AS_all_man_song).equals(keyWord)
                || ResourceTextHelper.getStringRes(R.string.AS_all_woman_song).equals(keyWord)
                || ResourceTextHelper.getStringRes(R.string.AS_all_group).equals(keyWord));
    }

    /**
     * Static so the task can call it with the activity it was given rather than through this.
     */
    private static void showLoading(SongListActivity activity) {
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.moreLayout.setVisibility(View.GONE);
    }

    /**
     * The progress view is hidden only when the activity is still alive; otherwise the result is
     * dropped.
     */
    private static void hideLoadingAndHandle(SongListActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.progressLayout.setVisibility(View.GONE);
        activity.handleResult(message);
    }

    /**
     * Used only for page loads; loading is cleared before the liveness check, so the flag is reset
     * even when the result is dropped.
     */
    private static void handleResultIfAlive(SongListActivity activity, Message message) {
        activity.loading = false;
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.handleResult(message);
    }

    /**
     * Both callers first require the footer spinner to be showing: onScrollStateChanged checks
     * moreLayout, and onClick shows it before calling here.
     */
    private void loadMore() {
        // At most one page request runs at a time. loading is set here on the UI thread and
        // cleared on the UI thread when the result arrives.
        if (reachedEnd || loading) {
            return;
        }
        loading = true;

        // There is no pre-execute step, so the footer spinner shown by the caller stays up until
        // handleResultIfAlive delivers code 8, 9 or 10.
        WeakAsyncTask.Companion.<SongListActivity, Message>with(this)
                .withAsyncExec(activity -> buildInitialMessageForPage(activity))
                .withCallback(SongListActivity::handleResultIfAlive).start();
    }

    /**
     * Types 111 and 0 and keyword-less artist types other than 1, 2 and 3 have no case here, so
     * the title view keeps its layout text.
     */
    private void setEmptyTitle(TextView titleTV) {
        if (type == 1000) {
            titleTV.setText(R.string.auction_actor);
        } else if (isSingerType()) {
            switch (type) {
                case 4:
                    titleTV.setText(R.string.singer_song_easy);
                    break;
                case 5:
                    titleTV.setText(R.string.pop_k_bang);
                    break;
                case 6:
                    titleTV.setText("我是歌手");
                    break;
                case 7:
                    titleTV.setText(R.string.ktv_rank_bang);
                    break;
                case 8:
                    titleTV.setText(R.string.best_power);
                    break;
            }
        } else if (isArtistType()) {
            if (keyWord != null && keyWord.trim().length() > 0) {
                titleTV.setText(keyWord);
            } else {
                switch (type) {
                    case 1:
                        titleTV.setText(R.string.singer_song_male);
                        break;
                    case 2:
                        titleTV.setText(R.string.singer_song_female);
                        break;
                    case 3:
                        titleTV.setText(R.string.singer_song_group);
                        break;
                }
            }
        } else if (isSourceType()) {
            switch (type) {
                case 14:
                    titleTV.setText(R.string.song_from_system);
                    break;
                case 15:
                    titleTV.setText(R.string.song_from_net);
                    break;
                case 16:
                    titleTV.setText(R.string.song_from_chorus);
                    break;
                case 18:
                    titleTV.setText(R.string.song_from_download);
                    break;
                case 19:
                    titleTV.setText(R.string.song_from_youtube);
                    break;
            }
        }
    }

    /**
     * Hides the spinner and shows the message text; onClick treats visible text as the signal that
     * a retry is allowed.
     */
    private void showError(String txt) {
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText(txt);
    }

    /**
     * 启动该界面
     *
     * @param activity  来源界面
     * @param type      类型
     * @param keyword   关键词
     * @param titleStr  标题
     * @param liveRoom  是否在直播间中
     */
    public static void startSongList(Activity activity, int type, String keyword, String titleStr, boolean liveRoom) {
        // The extra keys here must match those read in onCreate; keyword is only read there for
        // artist and source types.
        Intent intent = new Intent(activity, SongListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("key_word", keyword);
        intent.putExtra("title", titleStr);
        intent.putExtra("IS_LIVE_ROOM", liveRoom);
        activity.startActivity(intent);
    }

    /**
     * Adds isSingerListActivity, which makes finish return RESULT_OK to the caller for
     * requestCode.
     */
    public static void startSongListForResult(Activity activity, int type, String keyword, String titleStr, boolean liveRoom,
                                              boolean isSingerListActivity, int requestCode) {
        Intent intent = new Intent(activity, SongListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("key_word", keyword);
        intent.putExtra("title", titleStr);
        intent.putExtra("IS_LIVE_ROOM", liveRoom);
        intent.putExtra("isSingerListActivity", isSingerListActivity);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 检测是否已经到底
     */
    private void checkEnd() {
        // With a page size of 20, a first page of 20 items keeps paging open, while 19 or fewer
        // items end it; types 18 and 1000 are always treated as ended.
        if (songs != null && songs.size() >= ResourceTextHelper.defaultTextSize) {
            switch (type) {
                case 18:
                case 1000:
                    break;
                default:
                    return;
            }
        }
        reachedEnd = true;
    }

    /**
     * Changes the matching item's state right away but redraws through handler3 code 6, so the
     * adapter is notified on the handler's thread.
     */
    @Override
    public void onTagChanged(String songId, int tag) {
        updateItemState(songId, tag);

        sendLoadMessage();
    }

    /**
     * Posts code 6, which handleResult turns into refreshAdapter.
     */
    private void sendLoadMessage() {
        handler3.sendEmptyMessage(6);
    }

    @Override
    public void onSongReady(Song song) {
        if (adapter4 != null) {
            adapter4.onSongReady(song);
        }
    }

    /**
     * Created on first use, which can happen on a loader's background thread.
     */
    public SongRemoteRepository getRepository() {
        if (repository == null) {
            repository = new SongRemoteRepository();
        }
        return repository;
    }

    @Override
    public void onSongFinished(Song song) {
        if (adapter4 != null) {
            adapter4.onSongFinished(song);
        }
    }

    @Override
    public void onSongProgress(Song song, int currentPosition) {
        // Progress updates are skipped while the user drags or flings the list, and pass through
        // only when the scroll state is idle.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (adapter4 != null) {
                adapter4.onSongProgress(song, currentPosition);
            }
        }
    }

    /**
     * 更新列表Item状态
     *
     * @param id    歌曲ID
     * @param state 状态
     */
    private void updateItemState(String id, int state) {
        // Changes only the first Song whose id equals the given id; ChorusItem2 entries are
        // skipped, and no match leaves songs as it was.
        if (songs == null || songs.size() <= 0) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) instanceof Song) {
                if (((Song) songs.get(i)).getId().equals(id)) {
                    ((Song) songs.get(i)).setState(state);
                    break;
                }
            }
        }
    }

    private void refreshAdapter() {
        if (adapter4 != null) {
            adapter4.notifyDataSetChanged();
        }
    }

    private void appendSongs(Message msg) {
        if (msg == null) {
            return;
        }

        List newSongs = (List) msg.obj;
        // A page shorter than the page size, or no page at all, marks the end; with a size of 20,
        // a page of 12 adds 12 rows and stops further loads.
        if (newSongs == null || newSongs.size() < ResourceTextHelper.defaultTextSize) {
            reachedEnd = true;
        }

        if (songs == null) {
            songs = new ArrayList();
        }
        if (newSongs != null) {
            songs.addAll(newSongs);
            adapter4.notifyDataSetChanged();
        }
        // page moves forward even for a null list, so the next request asks for the page after
        // this one.
        page++;
    }

    @Override
    public void finish() {
        // Callers that used startSongListForResult with isSingerListActivity true always get
        // RESULT_OK with an empty intent, whatever was done here.
        if (singerListMode) {
            setResult(Activity.RESULT_OK, new Intent());
        }

        super.finish();
    }

    @Override
    public void onIndexChanged(int index) {
        // Live-room lists ignore index taps, as onListItemClick ignores item taps.
        if (liveRoom) {
            return;
        }
        if (songs.get(index) instanceof Song) {
            Song song = (Song) songs.get(index);
            if (song == null) {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_exit));
                return;
            }
            // Items of type 1 or -1 don't open the rank screen; onListItemClick skips only type 1.
            if (song.getType() == 1 || song.getType() == -1) {
                return;
            }
            SongRankActivity.launch(this, song.getId(), song, song.getName());
        } else if (songs.get(index) instanceof ChorusItem2) {
            ChorusItem2 chorusKbangItem3s = (ChorusItem2) songs.get(index);
            if (chorusKbangItem3s == null) {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_exit));
                return;
            }
            ChorusPartakeActivity.launch(this, chorusKbangItem3s.chorusId, null, null);
        }
    }

    @Override
    public void onArtistClick(Song song) {
        if (song != null) {
            // Type -1 items open the user space for userId when it isn't blank; other items open a
            // new song list for the artist using type 1 with the artist as keyword, outside a live
            // room.
            if (song.getType() == -1) {
                if (song.userId != null && song.userId.trim().length() > 0) {
                    UserSpaceInfoActivity.launch(this, song.userId);
                }
            } else {
                // 歌手列表
                startSongList(this, 1, song.getArtist(), null, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the footer is handled, and only while it shows error text, so a tap during loading
        // or at the end does nothing.
        if (footerView == v) {
            // Footer的点击事件
            if (moreText.getVisibility() == View.VISIBLE) {
                moreLayout.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);

                loadMore();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 5, a singer type, so keyWord stays null.
        type = getIntent().getIntExtra("type", 5);
        // Singer types and type 1000 never read a keyword; the loaders for those types don't use
        // one.
        if (isArtistType() || isSourceType()) {
            keyWord = getIntent().getStringExtra("key_word");
        }

        liveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
        singerListMode = getIntent().getBooleanExtra("isSingerListActivity", false);

        // Runs before the views and first load, so the play mode already matches this list when
        // loading starts; onResume sets it again after returning from other screens.
        applySongMode();

        String title = getIntent().getStringExtra("title");
        setContentView(R.layout.song_list);
        initViews(title);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unhooks the cache and download listeners set in onResume; songs is then cleared and
        // nulled, and handleResult and the task callbacks check destroyed before using it.
        ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
        InfoCache.getInstance().setListener(null);
        DownloadManager.getInstance().removeListener(this);

        adapter4 = null;

        if (songs != null) {
            songs.clear();
            songs = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果处于支付中，屏蔽掉返回
            if (PaymentManager2.getInstance().isOrderReady()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新播放器播放模式
        applySongMode();

        SongListManager.getInstance().setRefreshListener(this);
        // Hands the current list to SongListManager again on each resume; before the first load
        // finishes this is still null.
        SongListManager.getInstance().setSongList(songs);

        // Posts code 4 so rows redraw with any state changed while this screen was paused.
        onSongPaid(null);

        // An order still marked ready on resume is reset, which lets the back key and back arrow
        // work again.
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().resetOrder();
        }

        DownloadManager.getInstance().setListener(this);

        // The payment song listener is registered only when ResourceTextHelper.isClipboardChecked
        // is true.
        if (ResourceTextHelper.isClipboardChecked) {
            PaymentManager2.getInstance().setSongListener(this);
        }

        InfoCache.getInstance().setListener(this);
    }

    @Override
    public void onSongPaid(String songWarrantNo) {
        handler3.sendEmptyMessage(4);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Once the end is reached, scrolling only records the state and never asks for another
        // page.
        if (reachedEnd) {
            return;
        }
        // 如果移动到底部，加载更多
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (moreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (liveRoom) {
            return;
        }
        // Logs with a Song cast, so in artist types the list is expected to hold Song entries.
        if (isArtistType()) {
            if (songs != null && songs.size() > position) {
                Logger.kLog("Ktv--->>> onListItemClick: pos:" + position + ", song:" + ((Song) songs.get(position)).getName());
            }
        }

        if (songs.get(position) instanceof Song) {
            Song song = (Song) songs.get(position);
            if (song == null) {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_exit));
                return;
            }
            // Type 1 songs are not opened; other types, including -1, go to the rank screen.
            if (song.getType() == 1) {
                return;
            }
            SongRankActivity.launch(this, song.getId(), song, song.getName());
        } else if (songs.get(position) instanceof ChorusItem2) {
            ChorusItem2 chorusKbangItem3s = (ChorusItem2) songs.get(position);
            if (chorusKbangItem3s == null) {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_exit));
                return;
            }
            ChorusPartakeActivity.launch(this, chorusKbangItem3s.chorusId, null, null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Types 4 to 8 and 111 use the SongListManager lists with a cached fallback and turn on index
     * mode in handleResult.
     */
    private boolean isSingerType() {
        return type == 5 || type == 6 || type == 7 || type == 8 || type == 4
                || type == 111;
    }

    private boolean isSourceType() {
        return type == 14 || type == 15 || type == 16 || type == 18
                || type == 19;
    }

    /**
     * Types 0 to 3 choose their source from keyWord in loadKeywordSongs and loadPageMessage.
     */
    private boolean isArtistType() {
        return type == 1 || type == 2 || type == 3 || type == 0;
    }

    /**
     * Runs on the background thread; the loading flag is cleared on the UI thread when the result
     * is delivered, so a retry becomes possible only after the result has been handled.
     */
    private static Message buildInitialMessageForPage(SongListActivity activity) {
        // Static so the task lambda gets the activity from the task rather than capturing this.
        return activity.loadPageMessage();
    }
}
