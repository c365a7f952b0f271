/*
 * Shows one list that mixes paged star records with paged footprint items, lets the user claim
 * rewards for one record or for all of them, and opens a record dialog for a chosen record. Worker
 * threads call the MessagePoller in starManager and hand their results to the main-looper handler,
 * which routes every message code through dispatchMessage. bindAdapter and showSongList then
 * flatten recordList, a load-more row, a fixed section row and songList into dataList for
 * StarSongAdapter. Records page by pageCursor and footprints by pageIndex, guarded by the loading,
 * loadingMore and requestedPage state. After each rebuild the poller timer restarts with the new
 * record list, and its ticks refresh the adapter.
 */
package com.app.hero.ui.market;

import adapter.StarSongAdapter;
import app.async.WeakAsyncTask;
import app.dialog.ConfirmDialog;
import app.chorus.download.UserSession;
import app.listener.DismissListener;
import app.notify.MessageManager;
import app.notify.MessagePoller;
import app.util.AppUtils;
import app.util.MessageHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import bean.FootMarkResult;
import bean.UserStarSongResult;

import model.AlbumItem;

import exception.DataException;
import exception.NetworkException;

import java.util.ArrayList;

import model.FootMarkItem;
import model.UserStarSongItem;
import model.RewardItem;

import popup.AnalyticsTracker;

/**
 * 明星歌曲列表界面
 *
 */
public class StarSongActivity extends SwipeBackActivity implements AbsListView.OnScrollListener,
        StarSongAdapter.ClickListener,
        DismissListener,
        MessagePoller.TickListener {

    /**
     * Does nothing; it is the callback given to ConfirmDialog in showPrompt, so the button index
     * the dialog reports is discarded.
     */
    private static void ignoreIndex(int index) {

    }

    /**
     * The message codes below must stay distinct because dispatchMessage switches on them;
     * collectReward and collectAllRewards start from -1000, which matches no case.
     */
    private final int MSG_INIT = 0;
    private final int MSG_DATA_FAIL = 1;
    private final int MSG_NET_FAIL = 2;
    private final int MSG_DEL_FAIL = 4;
    private final int MSG_NET_ERROR = 5;
    private final int MSG_ADD_FAIL = 7;
    private final int MSG_REWARD_ITEM_OK = 10;
    private final int MSG_REWARD_FAIL = 11;
    private final int MSG_REWARD_LIST_OK = 12;
    private final int MSG_REWARD_LIST_FAIL = 13;
    private final int MSG_RELOAD = 111;
    private final int MSG_MORE_EMPTY = 222;
    private final int MSG_MORE_ITEMS = 333;
    private final int MSG_MORE_END = 444;
    /**
     * Guards first-page loads. Only reloadList sets it, and the finally block of loadFirstPage
     * clears it through a main-thread post; loadIfNeeded only checks it.
     */
    private boolean loading = false;
    /**
     * Shared by footprint paging (loadNextPage) and record paging (onLoadMoreClick), so only one
     * of the two can run at a time.
     */
    private boolean loadingMore = false;
    private String userId = null;

    /**
     * Rows of mixed type: UserStarSongItem records, String rows (load-more and section label) and
     * FootMarkItem footprints. It is handed to StarSongAdapter and then edited in place, followed
     * by notifyDataSetChanged.
     */
    private ArrayList<Object> dataList = null;
    /**
     * Records from requestStarRecords; it is also the list handed to the poller through
     * setRecords, so the timer is stopped before this list is cleared or grown.
     */
    private ArrayList<UserStarSongItem> recordList = null;
    /**
     * Footprint items from the first-page load only; items from later pages are appended straight
     * to dataList by appendPage.
     */
    private ArrayList<FootMarkItem> songList = null;
    /**
     * Written on a worker thread by collectReward or collectAllRewards and read on the main thread
     * when the resulting message is dispatched.
     */
    private ArrayList<RewardItem> rewardList = null;
    private MessagePoller starManager = null;
    private StarSongAdapter adapter = null;
    private ConfirmDialog promptDialog = null;
    private AnalyticsTracker recordDialog = null;
    private ListView listView = null;
    private View footerTopLine = null;
    private TextView allIncomeView = null;
    private TextView errorView = null;
    private LinearLayout progressView = null;
    private FrameLayout rootLayout = null;

    /**
     * Cursor for the next record page. It starts as null, reloadList sets it to "0", and each
     * record result advances it; onLoadMoreClick refuses to run while it is null.
     */
    private String pageCursor = null;

    private String recordName = null;
    private String recordId = null;

    /**
     * Last footprint page already loaded, starting at 1; loadNextPage asks for pageIndex + 1 and
     * appendPage increments it.
     */
    private int pageIndex = 1;
    private LinearLayout footerMoreLayout;
    private TextView footerMoreText;
    private View footerView = null;
    /**
     * Set when a record result reports moreFlag "0"; it suppresses the load-more string row in
     * dataList.
     */
    private boolean noMoreSongs = false;
    /**
     * Set when the footprints are exhausted; it hides the footer and makes onScrollStateChanged
     * ignore scrolling.
     */
    private boolean noMoreRewards = false;

    /**
     * Footprint page most recently asked for. With pageIndex 1, loadNextPage sets it to 2, and a
     * second trigger before appendPage bumps pageIndex is dropped because pageIndex + 1 already
     * equals 2.
     */
    private int requestedPage = 0;

    /**
     * Bound to the main looper so that results posted by worker threads update views on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            StarSongActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * When launched with an AlbumItem under "RECODE_INFO", the record dialog opens before the list
     * is built; init2 runs in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_song_layout);

        Intent intent = getIntent();
        if (intent != null) {
            AlbumItem albumItem = (AlbumItem) intent.getSerializableExtra("RECODE_INFO");
            if (albumItem != null) {
                recordName = albumItem.getRecordName();
                recordId = albumItem.getRecordId();

                showRecordDialog();
            }
        }

        init2();
    }

    /**
     * Stopping the timer ends the ticks, and clearing adapter makes any later onTick post nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        starManager.stopTimer();
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * A set MessagePoller.isRunning flag is consumed once here: pendingCount minus one is stored
     * under pendingKey, the list reloads and a success toast shows. The dialog is refreshed on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MessagePoller.isRunning) {
            MessagePoller.isRunning = false;

            if (AnalyticsTracker.pendingKey != null) {
                MessageManager.getInstance().putStringInt(userId, AnalyticsTracker.pendingKey, AnalyticsTracker.pendingCount - 1);
            }
            reloadList();
            MessageHelper.showSuccessToast(AppUtils
                    .getStringRes(R.string.add_succ));
        }

        if (recordDialog != null) {
            recordDialog.refresh();
        }
    }

    /**
     * Order matters: userId and dataList must exist before any request or adapter, and the poller
     * must exist before loadIfNeeded calls it. Resetting isRunning keeps a stale flag from firing
     * a reload on the first onResume.
     */
    private void init2() {
        UserSession userSession = UserSession.getInstance();
        userId = userSession.getUserId();
        dataList = new ArrayList<Object>();

        starManager = new MessagePoller();
        starManager.setTickListener(this);
        MessagePoller.isRunning = false;

        initListView();
        initTitleBar();
        loadIfNeeded();
    }

    /**
     * Back finishes the screen; the right button starts StarAddSongActivity with request code 1,
     * and its result comes back through onActivityResult.
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.titleTV);
        title.setText(R.string.star_song);

        View backView = findViewById(R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View addView = findViewById(R.id.topRightLayout);
        addView.setVisibility(View.VISIBLE);

        addView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StarSongActivity.this,
                        StarAddSongActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        ImageView rightImageView = (ImageView) findViewById(R.id.topRightIView);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.star_add_poster);
    }

    /**
     * The footer holds a more layout and a more text. Tapping the text, only while it is visible,
     * loads the next page and hides the text while the layout stays shown.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view,
                null);
        footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        footerMoreLayout.setVisibility(View.VISIBLE);
        footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (footerMoreText == v) {
                    if (footerMoreText.getVisibility() == View.VISIBLE) {
                        loadNextPage();

                        footerMoreLayout.setVisibility(View.VISIBLE);
                        footerMoreText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * initFooter runs first because footerView is added at the end of this method. The inflated
     * header carries the top line and the all-income view whose visibility updateEmptyState
     * controls.
     */
    private void initListView() {
        initFooter();
        listView = (ListView) findViewById(R.id.gvStarSong);
        listView.setOnScrollListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout headerView = (LinearLayout) inflater.inflate(
                R.layout.star_song_footerview_layout, null);
        footerTopLine = headerView.findViewById(R.id.topLineAllIncome);
        allIncomeView = (TextView) headerView.findViewById(R.id.tvAllIncome);
        allIncomeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                WeakAsyncTask.Builder<StarSongActivity, Message> builder = WeakAsyncTask.Companion
                        .<StarSongActivity, Message>create(StarSongActivity.this);

                // builder::execute is passed to showProgress, and collectAllRewards runs as the
                // async step. The callback drops the result when the activity is finishing or
                // destroyed, and otherwise dismisses progress and dispatches the message.
                builder.withPreExecute(activity -> activity.showProgress(builder::execute))
                        .withAsyncExec(activity -> activity.collectAllRewards())
                        .withCallback((activity, message) -> {
                            if (!activity.isFinishing() && !activity.destroyed) {
                                activity.dismissProgress();
                                activity.dispatchMessage(message);
                            }
                        })
                        .start();
            }
        });
        // Header and footer are added here, before bindAdapter calls setAdapter, which older
        // ListView versions require.
        listView.addHeaderView(headerView);

        listView.addFooterView(footerView);
    }

    /**
     * Skips when a reload is already in flight; otherwise it shows the progress view and starts
     * the first-page load.
     */
    private void loadIfNeeded() {
        if (loading) {
            return;
        }

        showProgressLayout();

        loadFirstPage();
    }

    /**
     * Fetches the records at pageCursor and then the footprints at pageIndex, one after the other
     * on a new thread. Setting requestedPage to pageIndex re-arms loadNextPage: after a reload
     * both are 1, so a request for page 2 passes its guard.
     */
    private void loadFirstPage() {
        requestedPage = pageIndex;
        new Thread() {

            @Override
            public void run() {
                try {
                    UserStarSongResult result1 = starManager.requestStarRecords(pageCursor);
                    FootMarkResult result2 = starManager.requestFootprints(pageIndex);

                    ArrayList<UserStarSongItem> tempList = result1 != null ? result1.getRecords() : null;
                    ArrayList<FootMarkItem> tempList2 = result2 != null ? result2.getItems() : null;

                    // After destroy, leave the shared lists alone and post no result. The finally
                    // block still clears loading.
                    if (destroyed) {
                        return;
                    }

                    // The list swap is posted so that it happens on the main thread, where the
                    // adapter and poller read these lists. The timer is stopped before recordList
                    // is cleared.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (recordList != null) {
                                starManager.stopTimer();
                                recordList.clear();
                                recordList = null;
                            }

                            if (songList != null) {
                                songList.clear();
                                songList = null;
                            }

                            // Counts as success when either list came back. A missing side stays
                            // null, and the no-more flags can only become true here; reloadList
                            // resets them.
                            if (tempList != null || tempList2 != null) {
                                recordList = tempList;
                                if (result1 != null && "0".equals(result1.getMoreFlag())) {
                                    noMoreSongs = true;
                                }
                                if (result1 != null) {
                                    pageCursor = result1.getNextCursor();
                                }

                                if (result2 != null && "0".equals(result2.getMoreFlag())) {
                                    noMoreRewards = true;
                                }
                                songList = tempList2;
                                // Triggers bindAdapter, which rebuilds dataList and creates a new
                                // adapter from the lists just stored.
                                handler.sendEmptyMessage(MSG_INIT);
                            } else {
                                handler.sendEmptyMessage(MSG_DATA_FAIL);
                            }
                        }
                    });

                } catch (DataException e) {
                    // dispatchMessage shows a toast if recordList already exists, and the full
                    // error view otherwise.
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DATA_FAIL);

                } catch (NetworkException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_NET_FAIL);
                } finally {
                    // Posted, so it runs on the main thread after the result has moved pageCursor.
                    handler.post(() -> loading = false);
                }
            }

        }.start();

    }

    /**
     * Loads footprint page pageIndex + 1 on a worker thread. A result goes back as msg.obj with
     * MSG_MORE_ITEMS; a null result sends MSG_MORE_END.
     */
    private void loadNextPage() {
        if (loadingMore) {
            return;
        }
        if (pageIndex + 1 == requestedPage) {
            return;
        }
        loadingMore = true;
        requestedPage = pageIndex + 1;
        new Thread() {

            @Override
            public void run() {
                try {
                    FootMarkResult result = starManager.requestFootprints(pageIndex + 1);

                    if (!destroyed) {
                        if (result != null) {
                            Message message = Message.obtain();
                            message.what = MSG_MORE_ITEMS;
                            message.obj = result;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(MSG_MORE_END);
                        }
                    }

                } catch (DataException e) {
                    handler.sendEmptyMessage(MSG_DATA_FAIL);

                } catch (NetworkException e) {
                    handler.sendEmptyMessage(MSG_NET_FAIL);

                } finally {
                    // Cleared on the worker thread, possibly before appendPage has run on the main
                    // thread. During that gap pageIndex is still the old value, so the
                    // requestedPage check rejects a repeat request.
                    loadingMore = false;
                }
            }

        }.start();
    }

    /**
     * Every handler message and async-task result ends here, and nothing runs once the activity is
     * destroyed.
     */
    private void dispatchMessage(Message msg) {
        if (destroyed) {
            return;
        }
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_INIT:
                bindAdapter();
                break;
            // A non-null recordList means content is already on screen, so the failure shows as a
            // toast instead of replacing the list with the error view.
            case MSG_DATA_FAIL:
                if (recordList != null) {
                    MessageHelper.showFailToast(AppUtils.getStringRes(R.string.get_data_fail));
                } else {
                    showLoadFailed();
                }
                break;
            case MSG_NET_FAIL:
                if (recordList != null) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                } else {
                    showNetError();
                }
                break;
            case MSG_DEL_FAIL:
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                break;
            case MSG_NET_ERROR:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case MSG_ADD_FAIL:
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.add_seat_fail));
                break;
            case MSG_RELOAD:
                showSongList();
                break;
            // Only the first RewardItem is used. Type 0 credits coins and type 1 diamonds; other
            // types change nothing and show no prompt. An amount of 0 or less shows the no-income
            // prompt instead.
            case MSG_REWARD_ITEM_OK:
            case MSG_REWARD_LIST_OK:
                if (rewardList != null && rewardList.size() > 0) {
                    RewardItem rewardItem = rewardList.get(0);
                    if (rewardItem != null) {
                        int amount = rewardItem.getAmount();
                        int type = rewardItem.getType();
                        if (type == 0) {
                            addLocalReward(amount, 0);
                            if (amount > 0) {
                                showPrompt(String.format(AppUtils.getStringRes(R.string.get_income_succ), rewardItem.getAmount() + AppUtils.getStringRes(R.string.coin)));
                            } else
                                showPrompt(String.format(AppUtils.getStringRes(R.string.sorry_have_not_income)));
                        } else if (type == 1) {
                            addLocalReward(amount, 1);
                            if (amount > 0) {
                                showPrompt(String.format(AppUtils.getStringRes(R.string.get_income_succ), rewardItem.getAmount() + AppUtils.getStringRes(R.string.diamond)));
                            } else
                                showPrompt(String.format(AppUtils.getStringRes(R.string.sorry_have_not_income)));
                        }
                    }
                    // A single claim removes the row at msg.arg1, the dataList index captured in
                    // onRecordClick, while claiming all reloads everything. Both steps are skipped
                    // when rewardList is empty.
                    if (msg.what == MSG_REWARD_ITEM_OK) {
                        if (dataList != null && dataList.size() > 0) {
                            dataList.remove(msg.arg1);
                        }
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                    } else {
                        reloadList();
                    }
                }
                break;
            case MSG_REWARD_FAIL:
            case MSG_REWARD_LIST_FAIL:
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.get_reward_fail));
                break;
            // Appends the footprint page carried in msg.obj.
            case MSG_MORE_ITEMS:
                appendPage(msg);
                break;
            // Both codes show the same fixed failure toast.
            case MSG_MORE_EMPTY:
            case MSG_MORE_END:
                MessageHelper.showFailToast("获取更多数据失败");
                break;
        }
    }

    /**
     * A null item list or moreFlag "0" marks the footprints exhausted before the footer is
     * updated. pageIndex advances even for an empty page, so page 2 arriving moves pageIndex from
     * 2 to 3 and the next request asks for page 4.
     */
    private void appendPage(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        FootMarkResult result = (FootMarkResult) msg.obj;
        if (result != null) {
            ArrayList<FootMarkItem> tempList = result.getItems();
            if (tempList == null || "0".equals(result.getMoreFlag())) {
                noMoreRewards = true;
            }
            hideMoreFooter();

            if (tempList != null && tempList.size() > 0) {
                dataList.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }

        pageIndex++;
    }

    /**
     * Only hides the footer; reloadList makes the layout visible again.
     */
    private void hideMoreFooter() {
        if (noMoreRewards) {
            footerMoreLayout.setVisibility(View.GONE);
            footerMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all paging state before reloading. loading is set here and cleared on the main thread
     * by a post from loadFirstPage's finally block, so overlapping reloads return early.
     */
    private void reloadList() {
        if (loading) {
            return;
        }
        loading = true;
        // Records restart from cursor "0" and footprints from page 1.
        pageCursor = "0";
        pageIndex = 1;
        noMoreSongs = false;
        noMoreRewards = false;
        // Shown again because hideMoreFooter may have hidden it during the previous paging.
        footerMoreLayout.setVisibility(View.VISIBLE);
        showProgressLayout();

        loadFirstPage();
    }

    /**
     * dataList is built as records, then the load-more row while more records exist, then the
     * section row, then footprints. For example, 3 records with more to come and 2 footprints give
     * rows 0–2 records, row 3 load-more, row 4 section, and rows 5–6 footprints. A new adapter is
     * created each time, and hasRewards tells it whether any footprints are present.
     */
    private void bindAdapter() {
        hideProgress();

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (recordList != null || songList != null) {
            if (dataList != null) {
                dataList.clear();
            }
            if (recordList != null && recordList.size() > 0) {
                dataList.addAll(recordList);

                if (!noMoreSongs) {
                    dataList.add(AppUtils.getStringRes(R.string.load_more_star_song));
                }
            }

            // This section string row is added even when both lists are empty.
            dataList.add("星打足迹");

            boolean hasRewards = false;
            if (songList != null && songList.size() > 0) {
                dataList.addAll(songList);
                hasRewards = true;
            }

            adapter = new StarSongAdapter(this, dataList, listView, this, hasRewards);
            listView.setAdapter(adapter);
            // The timer restarts against the new recordList, so ticks follow the rows now shown.
            starManager.stopTimer();
            starManager.setRecords(recordList);
            starManager.startTimer();
        }

        updateEmptyState();
        hideMoreFooter();
    }

    /**
     * Same flattening as bindAdapter, but it reuses the existing adapter through
     * notifyDataSetChanged; it runs after a record load-more. Footprints are re-added from
     * songList.
     */
    private void showSongList() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (recordList != null || songList != null) {
            if (dataList != null) {
                dataList.clear();
            }
            if (recordList != null && recordList.size() > 0) {
                dataList.addAll(recordList);

                if (!noMoreSongs) {
                    dataList.add(AppUtils.getStringRes(R.string.load_more_star_song));
                }
            }

            dataList.add("星打足迹");

            if (songList != null && songList.size() > 0) {
                dataList.addAll(songList);
            }
            adapter.notifyDataSetChanged();
            starManager.stopTimer();
            starManager.setRecords(recordList);
            starManager.startTimer();
        }

        updateEmptyState();
    }

    /**
     * The top line shows when recordList is non-empty. The all-income view shows only when some
     * record in dataList has type 5, and stays hidden when either view is missing.
     */
    private void updateEmptyState() {
        boolean showRecordFootMore = (recordList != null
                && footerTopLine != null
                && allIncomeView != null
                && recordList.size() > 0);

        boolean showEmptyState = false;
        if (dataList != null && footerTopLine != null && allIncomeView != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof UserStarSongItem) {
                    if (((UserStarSongItem) dataList.get(i)).getType() == 5) {
                        showEmptyState = true;
                        break;
                    }
                }
            }
        }

        if (showRecordFootMore) {
            footerTopLine.setVisibility(View.VISIBLE);
        } else
            footerTopLine.setVisibility(View.GONE);

        if (showEmptyState) {
            allIncomeView.setVisibility(View.VISIBLE);
        } else
            allIncomeView.setVisibility(View.GONE);
    }

    /**
     * The progress view is looked up lazily on first use and cached.
     */
    private void hideProgress() {
        if (progressView == null) {
            progressView = (LinearLayout) this
                    .findViewById(R.id.progress);
        }
        progressView.setVisibility(View.GONE);
    }

    private void showProgressLayout() {
        if (progressView == null) {
            progressView = (LinearLayout) this
                    .findViewById(R.id.progress);
        }
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the progress view with the error view showing the data-failure text.
     */
    private void showLoadFailed() {
        hideProgress();
        if (errorView == null) {
            errorView = (TextView) this
                    .findViewById(R.id.tvError);
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }

    /**
     * Same as showLoadFailed, but with the network-error text.
     */
    private void showNetError() {
        hideProgress();
        if (errorView == null) {
            errorView = (TextView) this
                    .findViewById(R.id.tvError);
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(AppUtils.getStringRes(R.string.net_error));
    }

    /**
     * Runs on every scroll-state change. getCount includes the header and footer, so with a
     * header, 7 rows and a footer the count is 9 and the trigger fires when position 8 is visible
     * while the footer layout is shown.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (noMoreRewards) {
            return;
        }
        int lastItem = view.getLastVisiblePosition();
        if (lastItem == view.getCount() - 1
                && footerMoreLayout.getVisibility() == View.VISIBLE) {
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Returns early while the dialog is already showing. The dialog is reused and its title,
     * message and OK button are reset on each call.
     */
    private void showPrompt(String msg) {
        if (promptDialog != null && promptDialog.isShowing()) {
            return;
        }

        if (promptDialog == null) {
            // The index reported by the dialog is passed to ignoreIndex, which ignores it.
            promptDialog = new ConfirmDialog(this, index -> StarSongActivity.ignoreIndex(index));
        }
        promptDialog.setTitle(AppUtils
                .getStringRes(R.string.dia_prompt_str));
        promptDialog.setMessage(msg);
        promptDialog.setPositiveButton(AppUtils
                .getStringRes(R.string.dia_ok_str), null);
        promptDialog.show();
    }

    /**
     * The activity is passed as the second argument; it implements DismissListener through
     * onDismissed, which reloads the list.
     */
    private void showRecordDialog() {
        if (recordDialog == null) {
            recordDialog = new AnalyticsTracker(this, this);
        }
        recordDialog.setRecordInfo(recordName, recordId);
        recordDialog.show();
    }

    /**
     * Reacts only to footprint rows: it opens the record dialog with that footprint's record name
     * and id.
     */
    @Override
    public void onUserSongClick(int index) {
        if (dataList.get(index) instanceof FootMarkItem) {
            FootMarkItem SongState = (FootMarkItem) dataList.get(index);
            recordName = SongState.getRecordName();
            recordId = SongState.getRecordId();
            showRecordDialog();
        }

    }

    /**
     * The row index and item are captured for collectReward, and the same index later removes the
     * row when the claim succeeds.
     */
    @Override
    public void onRecordClick(int index) {
        if (dataList == null || !(dataList.get(index) instanceof UserStarSongItem)) {
            return;
        }
        final UserStarSongItem item = (UserStarSongItem) dataList.get(index);

        WeakAsyncTask.Builder<StarSongActivity, Message> builder2 = WeakAsyncTask.Companion
                .<StarSongActivity, Message>create(StarSongActivity.this);

        builder2.withPreExecute(activity -> activity.showProgress(builder2::execute))
                .withAsyncExec(activity -> activity.collectReward(item, index))
                .withCallback((activity, message) -> {
                    if (!activity.isFinishing() && !activity.destroyed) {
                        activity.dismissProgress();
                        activity.dispatchMessage(message);
                    }
                })
                .start();
    }

    /**
     * Any dismissal reloads the whole list.
     */
    @Override
    public void onDismissed() {
        reloadList();
    }

    /**
     * Posts the work, so updateEmptyState and the adapter refresh run on the main looper whatever
     * thread the tick arrives on.
     */
    @Override
    public void onTick() {
        if (adapter != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateEmptyState();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Fetches the next record page at pageCursor and appends it to recordList in place; MSG_RELOAD
     * then rebuilds the rows through showSongList. When recordList is null the result is not
     * stored, but the rebuild still runs.
     */
    @Override
    public void onLoadMoreClick() {
        if (loadingMore) {
            return;
        }
        if (pageCursor == null) {
            return;
        }
        loadingMore = true;
        new Thread() {

            @Override
            public void run() {
                try {
                    UserStarSongResult result = starManager.requestStarRecords(pageCursor);

                    if (!destroyed) {
                        if (result != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ArrayList<UserStarSongItem> tempList = result.getRecords();
                                    if (recordList != null) {
                                        if ("0".equals(result.getMoreFlag())) {
                                            noMoreSongs = true;
                                        }
                                        if (tempList != null) {
                                            // The timer is stopped before recordList grows;
                                            // showSongList restarts it with the enlarged list.
                                            starManager.stopTimer();
                                            recordList.addAll(tempList);
                                            pageCursor = result.getNextCursor();
                                        }
                                    }
                                    Message message = Message.obtain();
                                    message.what = MSG_RELOAD;
                                    handler.sendMessage(message);
                                }
                            });
                        } else {
                            // A null result shows the failure toast through MSG_MORE_EMPTY.
                            handler.sendEmptyMessage(MSG_MORE_EMPTY);
                        }
                    }

                } catch (DataException e) {
                    handler.sendEmptyMessage(MSG_DATA_FAIL);

                } catch (NetworkException e) {
                    handler.sendEmptyMessage(MSG_NET_FAIL);

                } finally {
                    // Posted, so it runs on the main thread after the result has moved pageCursor.
                    handler.post(() -> loadingMore = false);
                }
            }

        }.start();
    }

    /**
     * Runs off the main thread. It returns MSG_REWARD_ITEM_OK with the row index in arg1 when at
     * least one reward comes back, and otherwise returns a failure or network code.
     */
    private Message collectReward(UserStarSongItem item, int index) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            rewardList = starManager.receiveReward(userId, item.getSongId());
            if (rewardList != null && rewardList.size() > 0) {
                msg.arg1 = index;
                msg.what = MSG_REWARD_ITEM_OK;
            } else {
                msg.what = MSG_REWARD_FAIL;
            }
        } catch (NetworkException e) {
            msg.what = MSG_NET_ERROR;
            e.printStackTrace();
        } catch (DataException e) {
            msg.what = MSG_REWARD_FAIL;
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Same as collectReward, but for every reward at once; an empty or null list counts as
     * failure.
     */
    private Message collectAllRewards() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            rewardList = starManager
                    .receiveAllRewards(userId);
            if (rewardList != null && rewardList.size() > 0) {
                msg.what = MSG_REWARD_LIST_OK;
            } else
                msg.what = MSG_REWARD_LIST_FAIL;

        } catch (NetworkException e) {
            msg.what = MSG_NET_ERROR;
            e.printStackTrace();
        } catch (DataException e) {
            msg.what = MSG_REWARD_LIST_FAIL;
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Adds the amount to the stored balance: type 1 goes to the diamond store (getIntOf/putInt),
     * and every other type goes to the coin store. For example, a stored 50 plus an amount of 20
     * is saved as 70.
     */
    private synchronized void addLocalReward(int amount, int type) {
        if (rootLayout == null) {
            rootLayout = (FrameLayout) this.findViewById(R.id.rootLayout);
        }

        if (type == 1) {
            int localDiamond = MessageManager.getInstance().getIntOf(userId);
            localDiamond += amount;
            MessageManager.getInstance().putInt(userId, localDiamond);
        } else {
            int localCoin = MessageManager.getInstance().getCountOf(userId);
            localCoin += amount;
            MessageManager.getInstance().putCount(userId, localCoin);
        }
    }

    /**
     * Takes the record id from a footprint or record row. A string row leaves it null, but the
     * detail screen still opens. Any exception, such as an out-of-range index, is swallowed.
     */
    @Override
    public void openSongDetail(int index) {
        String recordId = null;
        try {
            if (dataList.get(index) instanceof FootMarkItem) {
                recordId = ((FootMarkItem) dataList.get(index)).getRecordId();
            } else if (dataList.get(index) instanceof UserStarSongItem) {
                recordId = ((UserStarSongItem) dataList.get(index)).getRecordId();
            }

            Intent intent = new Intent(this, StarSongDetailActivity.class);
            intent.putExtra("recordId", recordId);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The requestCode is not checked. An OK result carrying an AlbumItem opens the record dialog
     * for it, just as in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null) {
            AlbumItem albumItem = (AlbumItem) intent.getSerializableExtra("RECODE_INFO");
            if (albumItem != null) {
                recordName = albumItem.getRecordName();
                recordId = albumItem.getRecordId();

                showRecordDialog();
            }
        }
    }

}
