/*
 * Shows the current user's blacklist as a paged list with a load-more footer, where each entry can
 * be removed, opened, or given shield settings. onCreate sets up the views and starts the first
 * page. Each load or removal runs as a WeakAsyncTask: its async step builds a Message whose what
 * is one of the msg constants, and its callback passes that Message to handleResult. handleResult
 * then switches the screen between progress, list, message and footer states. The fields users,
 * currentPage, noMoreData and loadingMore are shared across these steps. Only appendPage moves
 * currentPage past the first page.
 */
package com.app.hero.ui.talentspace;

import app.blacklist.BlacklistEntry;

import app.util.AppUtils;
import app.util.MessageHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import exception.DataException;
import exception.NetworkException;

import t9.BlacklistAdapter;

import u9.AttentionApi;
import u9.BlacklistRepositoryImpl;

import v9.BlacklistRepository;

import app.chorus.download.UserSession;

import app.async.WeakAsyncTask;

/**
 * Serves as its own footer click, scroll, row click and adapter remove/shield listener, so every
 * UI event on this screen lands in the methods below.
 */
public class UserSpaceBlackListActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, BlacklistAdapter.OnRemoveListener {
    /**
     * Entry last picked by onRemoveClick or onShieldClick. It is the same object held in users, so
     * onActivityResult's setters update the listed entry.
     */
    private BlacklistEntry selectedUser;

    public UserSpaceBlackListActivity() {
        // handleResult's case labels repeat these literal numbers, so changing a value here
        // without changing its case leaves that message unhandled.
        msgRefreshSuccess = 1;
        msgRefreshNetError = 2;
        msgLoadMoreSuccess = 3;
        msgLoadMoreNetError = 4;
        msgRefreshFail = 5;
        msgLoadMoreFail = 6;
        msgRemoveSuccess = 105;
        msgRemoveFail = 106;
        msgRemoveNetError = 107;
        repository = null;
        noMoreData = false;
        loadingMore = false;
        currentPage = 1;
        users = null;
        adapter = null;
        footerView = null;
        moreLayout = null;
        moreText = null;
        listView = null;
        checker = null;
        currentUserId = null;
        // -1 until onRemoveClick stores the tapped row; case 105 removes users at this index.
        selectedPosition = -1;
        // Messages sent through handler reach handleResult; buildMoreMessage uses it to post a
        // load-more failure.
        handler = new Handler((Handler.Callback) new WeakReference(new android.os.Handler.Callback() {

            public boolean handleMessage(Message message) {
                handleResult(message);
                return false;
            }
        }).get());
    }

    private void hideProgress() {
        ((LinearLayout) findViewById(com.app.hero.ui.R.id.progressLayout)).setVisibility(View.GONE);
    }

    /**
     * Asks checker to remove the id from currentUserId's blacklist. A true result maps to
     * msgRemoveSuccess, false to msgRemoveFail, and a NetworkException to msgRemoveNetError.
     */
    private Message buildRemoveMessage(String strRemoveUserId) {
        Message message = Message.obtain();
        // -1000 matches no case in handleResult, so a message left with it shows nothing.
        message.what = -1000;
        try {
            if (checker.removeFromBlacklist(
                    strRemoveUserId,
                    currentUserId))
                message.what = msgRemoveSuccess;
            else
                message.what = msgRemoveFail;
        } catch (NetworkException e) {
            message.what = msgRemoveNetError;
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Async step of the first-page load. It replaces users with page currentPage (1 after
     * loadFirstPage), and updateHasMore decides whether paging stops. A null page still reports
     * msgRefreshSuccess, and showList then shows the empty-list text.
     */
    private Message buildLoadMessage() {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            users = repository.loadBlacklist(
                    currentPage,
                    AppUtils.defaultTextSize);
            updateHasMore();
            message.what = msgRefreshSuccess;
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgRefreshNetError;
        } catch (DataException e) {
            e.printStackTrace();
            message.what = msgRefreshFail;
        }
        return message;
    }

    /**
     * Fetches page currentPage + 1 without touching users or currentPage, which change only in
     * appendPage. After a failed fetch, the next attempt therefore asks for the same page.
     */
    private Message buildMoreMessage() {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            ArrayList<BlacklistEntry> list = repository.loadBlacklist(
                    currentPage + 1,
                    AppUtils.defaultTextSize);
            // A null page is posted as msgLoadMoreFail through handler, while the returned message
            // keeps what -1000.
            if (list == null) {
                handler.sendEmptyMessage(msgLoadMoreFail);
            } else {
                message.what = msgLoadMoreSuccess;
                message.obj = list;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgLoadMoreNetError;
        } catch (DataException e) {
            e.printStackTrace();
            message.what = msgLoadMoreFail;
        }
        return message;
    }

    /**
     * Switches on what. Codes 1, 2 and 5 come from the first load, 3, 4 and 6 from load-more, and
     * 105 to 107 from removal.
     */
    private void handleResult(Message message) {
        if (message == null)
            return;
        switch (message.what) {
            default:
                break;

            // First-load network error: hides progress, shows the error text in place of the list,
            // and hides the whole footer.
            case 2:
                hideProgress();
                showMessage(getResources().getString(com.app.hero.ui.R.string.net_error));
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;

            // Load-more network error keeps the loaded rows and turns the footer into tappable
            // retry text handled by onClick.
            case 4:
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
                showFooterError(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error_str));
                break;

            // Example: with AppUtils.defaultTextSize at 20, a second page of 5 entries makes
            // appendPage set noMoreData, so the footer ends INVISIBLE.
            case 3:
                appendPage(message);
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (noMoreData)
                    moreLayout.setVisibility(View.INVISIBLE);
                showList(false);
                break;

            case 1:
                hideProgress();
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (noMoreData)
                    moreLayout.setVisibility(View.INVISIBLE);
                // true scrolls back to the first row, because this result replaced the whole list.
                showList(true);
                break;

            case 6:
                MessageHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.get_data_fail));
                showFooterError(AppUtils.getStringRes(com.app.hero.ui.R.string.load_data_fail_again_try));
                break;

            case 5:
                hideProgress();
                // Data failure on the first load shows text in place of the list and hides the
                // footer.
                showMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.get_blacklist_data));
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;

            case 107:
                MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.net_error));
                break;

            case 106:
                MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.remove_blacklist_fail));
                break;

            // Drops the row stored by onRemoveClick. When that was the last entry, the empty-list
            // text replaces the list.
            case 105:
                MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.remove_blacklist_succ));
                if (users != null) {
                    users.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                    if (users.size() <= 0)
                        showMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.no_blacklist_data));
                }
                break;
        }
    }

    private void initRepository() {
        // Creates the repository only once, keeping any instance already set.
        if (repository == null) repository = new BlacklistRepositoryImpl();
    }

    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(com.app.hero.ui.R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(com.app.hero.ui.R.id.moreLayout);
        // The footer starts GONE, so scrolling cannot trigger load-more until a successful first
        // load shows it.
        moreLayout.setVisibility(View.GONE);
        moreText = (TextView) footerView.findViewById(com.app.hero.ui.R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    private void initListView() {
        initFooter();
        listView = (ListView) findViewById(com.app.hero.ui.R.id.blackListView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // Passing false makes the footer unselectable, so row clicks reach onItemClick only for
        // real entries.
        listView.addFooterView(footerView, null, false);
    }

    private void initTitleBar() {
        ((TextView) findViewById(com.app.hero.ui.R.id.titleTV)).setText(AppUtils.getStringRes(com.app.hero.ui.R.string.onBlackList_str));
        View view = findViewById(com.app.hero.ui.R.id.topLeftLayout);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Skips a finishing or destroyed activity, whose views may no longer be usable.
     */
    private static void onRefreshResult(UserSpaceBlackListActivity activity, Message result) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.hideProgress();
        activity.handleResult(result);
    }

    private static void onLoadMoreResult(UserSpaceBlackListActivity activity, Message result) {
        // Cleared on the main thread on every outcome, so a failed or thrown load still allows
        // the next loadNextPage call, and a successful one has moved currentPage first.
        activity.loadingMore = false;
        if (activity.isFinishing() || activity.destroyed) return;
        activity.handleResult(result);
    }

    private static void onRemoveResult(UserSpaceBlackListActivity activity, Message result) {
        if (activity.isFinishing() || activity.destroyed) return;
        // Closes the progress dialog that launchRemoveTask opened before the removal ran.
        activity.dismissProgress();
        activity.handleResult(result);
    }

    /**
     * Resets paging before the task so buildLoadMessage fetches page 1. startLoading swaps the
     * list for the progress layout first.
     */
    private void loadFirstPage() {
        noMoreData = false;
        currentPage = 1;
        WeakAsyncTask.Companion.<UserSpaceBlackListActivity, Message>runAsync(this)
                .withPreExecute((activity) -> startLoading(activity))
                .withAsyncExec((activity) -> doRefresh(activity))
                .withCallback((activity, result) -> onRefreshResult(activity, result))
                .start();
    }

    private void loadNextPage() {
        // Scroll and footer taps can both call this. The flag keeps a second request from starting
        // until onLoadMoreResult clears it.
        if (noMoreData || loadingMore) return;
        loadingMore = true;
        WeakAsyncTask.Companion.<UserSpaceBlackListActivity, Message>runAsync(this)
                .withAsyncExec((activity) -> doLoadMore(activity))
                .withCallback((activity, result) -> onLoadMoreResult(activity, result))
                .start();
    }

    /**
     * Builds the adapter on the first non-empty result and afterwards reuses it through setData. A
     * null or empty users shows the empty-list text instead.
     */
    private void showList(boolean needScrollToTop) {
        listView.setVisibility(View.VISIBLE);
        if (users != null) {
            if (users.size() > 0) {
                if (adapter == null) {
                    adapter = new BlacklistAdapter(this, listView);
                    adapter.setOnRemoveListener(this);
                    adapter.setData(users);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(users);
                    adapter.notifyDataSetChanged();
                }
            } else {
                showMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.no_blacklist_data));
            }
        } else {
            showMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.no_blacklist_data));
        }
        if (needScrollToTop) {
            scrollToTop();
        }
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        ((LinearLayout) findViewById(com.app.hero.ui.R.id.progressLayout)).setVisibility(View.VISIBLE);
    }

    private void showMessage(String content) {
        listView.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(com.app.hero.ui.R.id.listMsgView);
        textView.setVisibility(View.VISIBLE);
        textView.setText(content);
    }

    /**
     * Replaces the footer's loading row with retry text; tapping it calls onClick.
     */
    private void showFooterError(String content) {
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText(content);
    }

    /**
     * A page shorter than AppUtils.defaultTextSize is the last. A full page leaves noMoreData
     * false, so one more fetch runs; an empty result then sets the flag in appendPage.
     */
    private void updateHasMore() {
        if (users == null || users.size() < AppUtils.defaultTextSize)
            noMoreData = true;
    }

    /**
     * Advances currentPage even for a null or empty page, but noMoreData is already set then, so
     * no further page is asked for.
     */
    private void appendPage(Message message) {
        ArrayList<BlacklistEntry> loadedUsers = (ArrayList<BlacklistEntry>) message.obj;
        if ((loadedUsers == null) || (loadedUsers.size() < AppUtils.defaultTextSize))
            noMoreData = true;
        if ((loadedUsers != null) && (loadedUsers.size() > 0)) {
            if (users == null)
                users = new ArrayList();
            users.addAll(loadedUsers);
        }
        currentPage++;
    }

    /**
     * Stores the row and entry before starting the task, and captures the id so the async step
     * does not read users. launchRemoveTask holds the step back until the progress dialog is
     * shown.
     */
    @Override
    public void onRemoveClick(int position) {
        selectedPosition = position;
        BlacklistEntry blacklistuser = users.get(position);
        selectedUser = blacklistuser;
        if (blacklistuser != null) {
            String strRemoveUserId = blacklistuser.getUserId();
            WeakAsyncTask.Builder<UserSpaceBlackListActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
            builder.withPreExecute((activity) -> launchRemoveTask(builder, activity))
                    .withAsyncExec((activity) -> doRemove(strRemoveUserId, activity))
                    .withCallback((activity, result) -> onRemoveResult(activity, result))
                    .start();
        }
    }

    /**
     * Opens ShieldSettingActivity for the entry; its result comes back through onActivityResult
     * into selectedUser.
     */
    @Override
    public void onShieldClick(int position) {
        BlacklistEntry blacklistuser = users.get(position);
        selectedUser = blacklistuser;
        if (blacklistuser != null)
            ShieldSettingActivity.start(this, blacklistuser);
    }

    /**
     * Uses the entry's current values as defaults, so a missing extra keeps them. This depends on
     * selectedUser having been set by onShieldClick.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            int shieldComment = data.getIntExtra("shieldComment", selectedUser.getShieldComment());
            int shieldDevice = data.getIntExtra("shieldDevice", selectedUser.getShieldDevice());
            selectedUser.setShieldComment(shieldComment);
            selectedUser.setShieldDevice(shieldDevice);
        }
    }

    public void onClick(View view) {
        // Acts only on the visible footer retry text. It switches back to the loading row before
        // retrying, so onScrollStateChanged can load later pages again.
        if (moreText == view && moreText.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
            loadNextPage();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // repository, checker and currentUserId must exist, and the list and footer must be built,
        // before loadFirstPage, because the async steps and handleResult use them.
        super.onCreate(savedInstanceState);
        setContentView(com.app.hero.ui.R.layout.blacklist_listview_layout);
        initRepository();
        checker = new AttentionApi();
        currentUserId = UserSession.getInstance().getUserId();
        initTitleBar();
        initListView();
        loadFirstPage();
    }

    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(com.app.hero.ui.R.id.rootLayout));
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        // position indexes users directly, which works because the footer is unselectable and
        // there is no header.
        BlacklistEntry blacklistuser = users.get(position);
        if (blacklistuser != null)
            repository.openUserSpace(this, blacklistuser.getUserId());
    }

    /**
     * The footer counts in getCount: with 20 entries the count is 21, so reaching position 20 with
     * the loading row visible starts the next page.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (noMoreData)
            return;
        if (view.getLastVisiblePosition() == -1 + view.getCount() && moreLayout.getVisibility() == View.VISIBLE)
            loadNextPage();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private static void startLoading(UserSpaceBlackListActivity activity) {
        activity.showLoading();
    }

    private static android.os.Message doRefresh(UserSpaceBlackListActivity activity) {
        return activity.buildLoadMessage();
    }

    private static android.os.Message doLoadMore(UserSpaceBlackListActivity activity) {
        return activity.buildMoreMessage();
    }

    /**
     * Runs the task's async step; it is reached only from the showProgress callback in
     * launchRemoveTask.
     */
    private static void completeTask(WeakAsyncTask.Builder<UserSpaceBlackListActivity, android.os.Message> builder) {
        builder.execute();
    }

    // The removal task only runs once the progress dialog is shown
    private static void launchRemoveTask(WeakAsyncTask.Builder<UserSpaceBlackListActivity, android.os.Message> builder, UserSpaceBlackListActivity activity) {
        activity.showProgress(() -> completeTask(builder));
    }

    private static android.os.Message doRemove(String authorId, UserSpaceBlackListActivity activity) {
        return activity.buildRemoveMessage(authorId);
    }

    private void scrollToTop() {
        listView.setSelection(0);
    }

    protected void onResume() {
        super.onResume();

    }

    private BlacklistRepository repository;
    private final int msgRefreshSuccess;
    private final int msgRefreshNetError;
    private final int msgLoadMoreSuccess;
    private final int msgLoadMoreNetError;
    private final int msgRefreshFail;
    private final int msgLoadMoreFail;
    private final int msgRemoveSuccess;
    private final int msgRemoveFail;
    private final int msgRemoveNetError;
    /**
     * Set when a page comes back shorter than AppUtils.defaultTextSize, or null. It blocks
     * loadNextPage and scroll loading until loadFirstPage resets it.
     */
    private boolean noMoreData;
    /**
     * True from loadNextPage until onLoadMoreResult clears it.
     */
    private boolean loadingMore;
    /**
     * Last page merged into users; buildMoreMessage fetches the one after it.
     */
    private int currentPage;
    /**
     * All loaded entries in list order. The adapter and the click handlers index into it by row
     * position.
     */
    private ArrayList<BlacklistEntry> users;
    private BlacklistAdapter adapter;
    private View footerView;
    private LinearLayout moreLayout;
    private TextView moreText;
    private ListView listView;
    private AttentionApi checker;
    private String currentUserId;
    private int selectedPosition;
    Handler handler;
}
