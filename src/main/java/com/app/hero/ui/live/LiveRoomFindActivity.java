/*
 * Searches karaoke rooms by keyword and lists them page by page, with a footer that loads the next
 * page. doSearch resets the paging state and runs startLoad(false). WeakAsyncTask builds a Message
 * off the UI thread and onLoaded passes it to handleResult on the UI thread. Scrolling to the last
 * row while the footer is visible calls loadMore, which requests page + 1, and appendRooms
 * advances page when a page arrives. The flags searching, page, noMore and loading are shared by
 * the UI callbacks, the async task and the worker thread in startBackgroundLoad, and dataList is
 * the one list the adapter displays.
 */
package com.app.hero.ui.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.RoomListAdapter;
import app.api.RoomApi;
import app.async.WeakAsyncTask;
import app.note.image.KeyboardUtil;
import listing.ListListener;
import menu.RoomOptionsDialog;
import app.login.ActivityNavigator;
import exception.DataException;
import exception.NetworkException;
import room.RoomSummary;
import model.SearchResult;
import bean.LiveRoomInfo;
import app.chorus.download.UserSession;
import app.util.AppUtils;
import app.util.EditTextHelper;
import util.ToastHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.OnSideSelectedListener;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LiveRoomFindActivity extends BaseActivity implements AbsListView.OnScrollListener,
        OnSideSelectedListener, ListListener {

    private LinearLayout progressLayout = null;
    private TextView errorText = null;
    private StickyListHeadersListView listView = null;
    private RoomListAdapter adapter = null;
    /**
     * Backs the adapter and is cleared and refilled in place rather than replaced. It holds
     * RoomSummary rows, or the String hint rows from buildHintItems.
     */
    private ArrayList<Object> dataList = null;
    private View footerView = null;

    private LinearLayout moreLayout;
    private TextView moreText;
    private RoomApi roomService = null;
    private CustomEditText queryEdit = null;
    /**
     * Set only by doSearch, so load-more pages keep using the last submitted keyword even if the
     * text box has changed since.
     */
    private String keyword = null;

    /**
     * True from a submitted search until the text box is emptied; it gates scroll loading and
     * changes how code 2 and noMore are handled.
     */
    private boolean searching = false;
    /**
     * The last page loaded. The first page request uses it as is and the next page request uses
     * page + 1.
     */
    private int page = 1;
    /**
     * Once set, scrolling no longer triggers loadMore and updateFooter hides the footer.
     */
    private boolean noMore = false;
    private boolean loading = false;

    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.INVISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer only acts as a retry button while it shows the text that handleResult
                // sets for code 3.
                if (moreText.getText().toString().trim().equals("点击重新加载")) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onItemClick(int pos) {
        RoomSummary room = null;
        try {
            // The list can hold String hint rows, so only RoomSummary rows open a room;
            // exceptions, such as a position past the end of the list, are caught and ignored.
            if (dataList.get(pos) instanceof RoomSummary)
                room = (RoomSummary) dataList.get(pos);
            if (room != null) openRoom(room.roomId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemLongClick(int pos) {
        RoomSummary room = null;
        try {
            // Same row filtering as onItemClick, but it opens the room options dialog instead.
            if (dataList.get(pos) instanceof RoomSummary)
                room = (RoomSummary) dataList.get(pos);
            if (room != null) {
                new RoomOptionsDialog(this, room).open();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemSelected(int pos) {
    }

    @Override
    public void onSideSelected(Side side) {
        // Only the left drawable of the search box starts a search; other sides are ignored.
        switch (side) {
            case LEFT: {
                doSearch();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_findroom_layout);
        initCloseButton();
        initSearchBox();
        initViews();
    }

    private void initCloseButton() {
        View rl = findViewById(R.id.close_room_layout);
        rl.setVisibility(View.VISIBLE);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        initFooter();
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        errorText = (TextView) findViewById(R.id.errorTv);
        listView = (StickyListHeadersListView) findViewById(R.id.listview);
        listView.addFooterView(footerView);
        listView.setVisibility(View.VISIBLE);
        listView.setOnScrollListener(this);
        if (adapter == null) {
            if (dataList == null) {
                dataList = new ArrayList<Object>();
            }
            // The adapter receives dataList itself, which is why later updates mutate that list
            // and call setData with the same instance.
            adapter = new RoomListAdapter(dataList, this, listView, null, this);
            adapter.showHeader = false;
            listView.setAdapter(adapter);
        }
        showListView();
    }

    private void initSearchBox() {
        findViewById(R.id.queryEditAuto).setVisibility(View.GONE);
        queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
        queryEdit.setVisibility(View.VISIBLE);
        queryEdit.setHint("请输入K歌房关键字");
        queryEdit.setDrawableClickListener(this);
        queryEdit.setLongClickable(false);
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box resets the search; typing alone never searches, which needs the
                // editor action or the left drawable.
                if (s != null) {
                    String str = s.toString();
                    if (str == null || str.length() == 0) {
                        resetSearch();
                    }
                } else {
                    resetSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryEdit.setFocusable(true);
        queryEdit.setFocusableInTouchMode(true);
        queryEdit.requestFocus();
        EditTextHelper.setInputType(queryEdit, 1);
        EditTextHelper.setImeOptions(queryEdit, 3);
        EditTextHelper.setOnEditorAction(queryEdit, new EditTextHelper.SearchActionListener() {
            @Override
            public void onSearch() {
                doSearch();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // Any scroll state change hides the keyboard. Paging runs only during a search that still
        // has more pages, when the last visible position is the list's final item (the footer) and
        // the footer is visible.
        hideKeyboard();
        if (!searching) return;
        if (noMore) return;
        if ((arg0.getLastVisiblePosition() == (arg0.getCount() - 1)) &&
                (moreLayout.getVisibility() == View.VISIBLE)) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    private void hideKeyboard() {
        if (queryEdit != null) KeyboardUtil.hideKeyboard(queryEdit, this);
    }

    /**
     * Bound to the main looper so startBackgroundLoad can post code 5 from its worker thread;
     * onDestroy drops pending messages and nulls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleResult(msg);
        }
    };

    private static void showLoadingState(boolean isLoadMore, LiveRoomFindActivity activity) {
        // Only first-page loads swap the list for loading hint rows; load-more shows nothing extra
        // here.
        if (!isLoadMore) {
            if (activity.adapter == null) activity.showProgress();
            activity.showFooterMessage("正在加载...");
        }
    }

    /**
     * Runs on the background thread and chooses the request by mode: the next page for load-more,
     * the first page otherwise.
     */
    private static Message loadInBackground(boolean isLoadMore, LiveRoomFindActivity activity) {
        if (isLoadMore) {
            return activity.buildMoreMessage();
        } else {
            return activity.buildSearchMessage();
        }
    }

    private static void onLoaded(boolean isLoadMore, LiveRoomFindActivity activity, Message msg) {
        // Results that arrive after the activity is finishing or destroyed are dropped.
        if (activity.isFinishing() || activity.destroyed) return;
        if (isLoadMore) {
            activity.handleResult(msg);
            // Clearing loading after handleResult keeps a new load-more from starting while this
            // page is still being applied.
            activity.loading = false;
        } else {
            activity.hideProgress();
            activity.handleResult(msg);
            // If the search was cleared while the first page was loading, a worker reloads the
            // first page and posts it as code 5.
            if (!activity.searching) activity.startBackgroundLoad();
        }
    }

    private void startLoad(boolean isLoadMore) {
        // The three hooks receive the activity from the task, and the static helpers are handed
        // that activity.
        WeakAsyncTask.Companion.<LiveRoomFindActivity, Message>runAsync(this)
                .onPreExecute(activity -> {
                    showLoadingState(isLoadMore, activity);
                })
                .doInBackground(activity -> {
                    return loadInBackground(isLoadMore, activity);
                })
                .onPostExecute((activity, msg) -> {
                    onLoaded(isLoadMore, activity, msg);
                })
                .execute();
    }

    private void loadMore() {
        // This guard stops overlapping load-more requests. onLoaded clears it on the UI thread
        // once the result has been handled, even when the request throws.
        if (loading) return;
        loading = true;
        startLoad(true);
    }

    private Message buildMoreMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ArrayList<RoomSummary> list = requestNextPage();
            // queryRooms always returns a list, so an empty next page becomes code 4 and
            // appendRooms sets noMore; code 3 (retry) comes only from exceptions.
            if (list == null) msg.what = 3;
            else {
                msg.what = 4;
                msg.obj = list;
            }
        } catch (Exception e) {
            msg.what = 3;
        }
        return msg;
    }

    private void openRoom(String roomId) {
        // Without a user id the login screen is started with request code 200, and the room is not
        // opened.
        if (!checkLoggedIn()) return;
        LiveMainActivity.enterLiveRoom(this, roomId);
    }

    private boolean checkLoggedIn() {
        if (UserSession.getInstance().getUserId() == null) {
            ActivityNavigator navigator = new ActivityNavigator(this);
            navigator.putExtra("start_activity_state", Boolean.TRUE);
            navigator.start(false, 200);
            return false;
        } else {
            return true;
        }
    }

    private void doSearch() {
        keyword = queryEdit.getText().toString();
        // A blank or whitespace-only keyword shows a warning toast instead of searching.
        if ((keyword != null) && (keyword.trim().length() > 0)) {
            hideKeyboard();
            showFooterMessage("加载中...");
            searching = true;
            if (adapter != null) adapter.showHeader = false;
            noMore = false;
            // Paging restarts from page 1, so the first request asks for page 1 and the next
            // load-more asks for page 2.
            page = 1;
            startLoad(false);
        } else {
            ToastHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }
    }

    private void resetSearch() {
        searching = false;
        if (adapter != null) adapter.showHeader = false;
        noMore = false;
        page = 1;
        // Re-renders the rows already in dataList under the non-search rules.
        setRoomList(dataList);
    }

    private Message buildSearchMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ArrayList<RoomSummary> list = requestFirstPage();
            // An empty first page is reported as code 2, which shows the "not found" hint during a
            // search.
            if ((list != null) && (list.size() > 0)) {
                msg.what = 1;
                msg.obj = list;
            } else {
                msg.what = 2;
            }
        } catch (NetworkException e) {
            msg.what = 6;
            e.printStackTrace();
        } catch (Exception e) {
            msg.what = 2;
        }
        return msg;
    }

    /**
     * Codes: 1 shows the first page, 2 means empty or failed, 3 means load-more failed, 4 appends
     * a page, 5 is the worker's first page, 6 is a network error. Anything else, including null,
     * is ignored.
     */
    private void handleResult(Message msg) {
        if (msg == null) return;
        switch (msg.what) {
            case 1: {
                showRooms((ArrayList<RoomSummary>) msg.obj);
                break;
            }
            case 2: {
                // The same empty result is a "not found" hint inside the list during a search, but
                // the full error view otherwise.
                if (searching) {
                    showFooterMessage("搜索房间不存在");
                } else {
                    showError("加载失败");
                }
                break;
            }
            case 3: {
                moreLayout.setVisibility(View.VISIBLE);
                // This text is what the footer's click handler checks before retrying.
                moreText.setText("点击重新加载");
                break;
            }
            case 4: {
                appendRooms((ArrayList<RoomSummary>) msg.obj);
                break;
            }
            case 5: {// background load
                showRooms((ArrayList<RoomSummary>) msg.obj);
                break;
            }
            case 6: {
                showError("网络异常，请重新加载");
                break;
            }
            default:
                break;
        }
    }

    private void showRooms(ArrayList<RoomSummary> list) {
        showListView();
        if (dataList == null) {
            dataList = new ArrayList<Object>();
        }
        // Replaces the whole list in place, so the adapter's reference stays valid.
        dataList.clear();
        if ((list != null) && (list.size() > 0)) {
            dataList.addAll(list);
            // Outside a search one page is everything. During a search a short page ends paging;
            // with a page size of 20, a first page of 12 rooms sets noMore and hides the footer.
            if (!searching) {
                noMore = true;
            } else if (list.size() < AppUtils.pageSize) {
                noMore = true;
            }
        } else {
            // An empty result ends paging and shows hint rows in place of rooms.
            noMore = true;
            dataList.addAll(buildHintItems("加载失败"));
        }
        if (adapter == null) {
            adapter = new RoomListAdapter(dataList, this, listView, null, this);
            adapter.showHeader = false;
            listView.setAdapter(adapter);
        } else {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
        updateFooter();
    }

    private void setRoomList(ArrayList<Object> list) {
        if ((list == null) || (list.size() <= 0)) {
            showFooterMessage("暂无数据");
        } else {
            if (dataList == null) {
                dataList = new ArrayList<Object>();
            }
            // The copy is needed because resetSearch passes dataList itself; clearing first would
            // wipe the rows about to be re-added.
            ArrayList<Object> rows = new ArrayList<Object>(list);
            dataList.clear();
            // Applies the same noMore rules as showRooms, so the footer state matches the restored
            // rows.
            if (!searching) {
                noMore = true;
            } else if (rows.size() < AppUtils.pageSize) {
                noMore = true;
            }
            if (adapter != null) {
                dataList.addAll(rows);
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
            updateFooter();
        }
    }

    private void showError(String error) {
        listView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }

    // Placeholder rows shown in the list while loading or when there is nothing to show
    private ArrayList<String> buildHintItems(String msg) {
        // The message sits in the second of seven String rows, and the blank rows around it pad
        // the list.
        ArrayList<String> list = new ArrayList<String>();
        list.add("");
        list.add(msg);
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        return list;
    }

    private void showFooterMessage(String msg) {
        // Before the adapter exists this does nothing. setDataLoaded(false) is set alongside the
        // hint rows.
        if (adapter != null) {
            if (dataList == null) {
                dataList = new ArrayList<Object>();
            }
            dataList.clear();
            dataList.addAll(buildHintItems(msg));
            adapter.setDataLoaded(false);
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateFooter() {
        // The footer is shown and then hidden again if paging has ended, so its final state
        // follows noMore alone.
        moreLayout.setVisibility(View.VISIBLE);
        if (noMore) {
            moreLayout.setVisibility(View.GONE);
        }
    }

    private void appendRooms(ArrayList<RoomSummary> list) {
        if ((list != null) && (list.size() > 0)) {
            // New rooms are appended after the existing ones; a page shorter than the page size
            // marks the end.
            dataList.addAll(list);
            if (list.size() < AppUtils.pageSize) {
                noMore = true;
            }
            if (adapter != null) {
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
            // page advances only when a non-empty page arrives. After page 1, a successful
            // load-more sets page to 2, so the next request asks for page 3.
            page++;
        } else {
            // An empty page leaves page unchanged and stops further paging.
            noMore = true;
        }
        updateFooter();
    }

    private void showListView() {
        // Guards against calls before initViews has found the views.
        if ((listView == null) || (errorText == null)) {
            return;
        }
        listView.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private ArrayList<RoomSummary> requestFirstPage() throws NetworkException, DataException {
        return requestRooms(this.page, AppUtils.pageSize);
    }

    private ArrayList<RoomSummary> requestNextPage() throws NetworkException, DataException {
        return requestRooms((this.page + 1), AppUtils.pageSize);
    }

    private ArrayList<RoomSummary> requestRooms(int page, int pageSize) throws NetworkException, DataException {
        if (roomService == null) {
            roomService = new RoomApi();
        }
        return queryRooms(page, pageSize);
    }

    private ArrayList<RoomSummary> queryRooms(int page, int pageSize) throws NetworkException, DataException {
        if (roomService == null) {
            roomService = new RoomApi();
        }
        // Each request sends the current user id, the page number and the stored keyword.
        SearchResult result = roomService.searchKRooms(UserSession.getInstance().getUserId(), page, keyword);
        ArrayList<RoomSummary> rooms = new ArrayList<>();
        if (result != null && result.rooms != null) {
            // Each result is reduced to a RoomSummary holding only the room id and name; a null
            // result or room list yields an empty list.
            for (LiveRoomInfo info : result.rooms) {
                RoomSummary room = new RoomSummary();
                room.roomId = info.roomId;
                room.roomName = info.roomName;
                rooms.add(room);
            }
        }
        return rooms;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down in order: releases the adapter, drops the rows, cancels pending RoomApi
        // requests and discards queued handler messages.
        if (adapter != null) {
            adapter.release();
        }
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        if (roomService != null) {
            roomService.cancelRequests();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded so the adapter can follow the activity lifecycle.
        if (adapter != null) adapter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) adapter.pause();
    }

    private void startBackgroundLoad() {
        // Runs the first-page request on a plain thread. It posts code 5 only for a non-empty
        // list, when no load-more is in progress and page is still 1; handleResult then shows it
        // like code 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<RoomSummary> list = requestFirstPage();
                    if ((list != null) && (list.size() > 0)) {
                        if (loading) return;
                        if (page == 1) {
                            Message msg = Message.obtain();
                            msg.what = 5;
                            msg.obj = list;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged, so the list keeps whatever it showed before.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
