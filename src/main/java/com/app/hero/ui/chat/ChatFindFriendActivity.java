/*
 * Runs a keyword search for friends and lets the user open a chat with a result or share a song to
 * them. A query from the edit box resets the paging state and fetches page one on a background
 * thread. Results come back through uiHandler into handleMessage3, which drives the footer, the
 * empty tip and refreshList. Later pages load from the scroll listener or a footer click, and each
 * request is tagged with searchGeneration so a reply for an older query is dropped. Picking a
 * friend builds a ChatMessage2 in a WeakAsyncTask; it then either opens the share dialog
 * (shareMode) or starts a conversation.
 */
package com.app.hero.ui.chat;

import model.ChatFriendItem;

import app.api.ChatManager;
import app.api.TalentBangRepository;
import app.async.WeakAsyncTask;
import app.chat.ChatMsgStore;
import app.chorus.download.UserSession;
import app.dialog.ShareHelper;
import app.listener.ToggleListener;
import app.util.AppUtils;
import app.util.EditTextHelper;
import app.util.MessageHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackAnimActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.OnSideSelectedListener;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import model.AwardData;

import app.api.ProtocolService;

import message.ChatMessage2;

import exception.DataException;
import exception.NetworkException;

import adapter.FriendListAdapter;
import adapter.ShareCallback;

import app.callback.TaskCallback;

import bridge.BridgeRequest;

public class ChatFindFriendActivity extends SwipeBackAnimActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, OnSideSelectedListener,
        ShareCallback, ChatMsgStore.ShareManagerListener, ShareHelper.ShareHelperListener<ChatMessage2>,
        ToggleListener {

    /**
     * Footer row under the list; onScrollStateChanged only asks for another page while this is
     * VISIBLE, and it is made INVISIBLE once endOfList is set.
     */
    private LinearLayout footerMoreLayout;
    private TextView moreText;
    /**
     * Codes for the `what` field that handleMessage3 switches on; background threads, the async
     * task and buildSendMessage all report through them.
     */
    private final int msgFirstPageLoaded = 1;
    private final int msgMorePageLoaded = 2;
    private final int msgMoreFailed = 3;
    private final int msgNoData = 4;
    private final int msgHideProgress = 5;
    private final int msgDataFail = 7;
    private final int msgNetError = 8;
    private final int msgShareReady = 9;
    /**
     * Set when a page returns fewer than AppUtils.defaultTextSize items, and cleared by
     * startSearch; while true, loadMore does nothing.
     */
    private boolean endOfList = false;
    private String selfUserId = null;

    /**
     * Number of the last page merged into friendList; fetchNextPage asks for pageIndex + 1, and
     * appendSearchResults advances it after merging.
     */
    private int pageIndex = 1;
    /**
     * Bumped by resetSearchState on every new search; loadMore stamps its reply with the value
     * current at request time. For example, if a page is requested at generation 3 and the user
     * searches again (4), the reply carrying arg1 = 3 is ignored.
     */
    private int searchGeneration = 0;
    private int msgType = 1;
    private String searchKeyword = null;
    /**
     * Text shown by showEmptyTip; background threads and appendSearchResults overwrite it with the
     * reason for the latest empty or failed result.
     */
    private String tipText = AppUtils
            .getStringRes(R.string.net_error);
    private ChatMessage2 pendingContent = null;
    /**
     * Blocks a second next-page request while one is in flight; set in loadMore, cleared on the UI
     * thread.
     */
    private boolean loading = false;
    private View footerView = null;
    private LinearLayout listLayout = null;
    private LinearLayout progressLayout = null;
    private LinearLayout emptyLayout = null;
    /**
     * 数据请求接口
     */
    private TalentBangRepository searchApi = null;
    /**
     * Single result list for the current query; cleared on each new search and only appended to on
     * the UI thread, then handed to the adapter by refreshList.
     */
    private ArrayList<ChatFriendItem> friendList = null;
    private FriendListAdapter friendAdapter = null;
    private ChatManager userService = null;
    private ProtocolService dataLoader = null;
    private CustomEditText queryEdit = null;

    private ShareHelper<ChatMessage2> shareHelper = null;
    /**
     * Handler created without an explicit Looper, so it runs on the thread that builds the
     * activity; every message goes to handleMessage3 and returning false leaves no further
     * handling.
     */
    private Handler uiHandler= new Handler(
            new WeakReference<Handler.Callback>(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                  ChatFindFriendActivity.this.handleMessage3(msg);
                  return false;
     }
    }).get());
    /**
     * Runs off the UI thread. It lazily creates ChatManager, creates a message for the logged-in
     * user, and stores the three callback strings in the message's user id, name and avatar
     * fields. The result is msgShareReady with the message in obj, msgDataFail when nothing is
     * created or a DataException occurs, or msgNetError on a NetworkException.
     */
    private Message buildSendMessage(String content, String messageId, String audioTime) {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (userService == null) {
            userService = new ChatManager();
        }
        try {
            ChatMessage2 chatMessage = userService.createChatMessage(UserSession.getInstance().getUserId(), content);
            if (chatMessage != null) {
                chatMessage.setUserId(content);
                chatMessage.setUserName(messageId);
                chatMessage.setUserAvatar(audioTime);
            }
            msg.what = chatMessage != null ? msgShareReady : msgDataFail;
            msg.obj = chatMessage;
        } catch (DataException e1) {
            e1.printStackTrace();
            msg.what = msgDataFail;

        } catch (NetworkException e2) {
            e2.printStackTrace();
            msg.what = msgNetError;
        }
        return msg;
    }
    private void sendMessageTask(String content, String messageId, String audioTime) {
        // A target id equal to the logged-in user's id is refused with a toast, before any task
        // starts.
        if (content != null && content.equals(UserSession.getInstance().getUserId())) {
            MessageHelper.showWarningToast(AppUtils
                    .getStringRes(R.string.msg_no_of_self));
        } else {
            // Progress is shown before the work starts, and its cancel action cancels the task;
            // the message is built in the background and handed to handleMessage3 afterwards.
            WeakAsyncTask.Builder<ChatFindFriendActivity, Message> builder = WeakAsyncTask.Companion.create(this);
            builder.withPreExecute((TaskCallback<ChatFindFriendActivity>) activity -> {
                        activity.showProgress(() -> builder.cancel());
                    })
                    .withAsyncExec(activity -> {
                        return activity.buildSendMessage(content, messageId, audioTime);
                    })
                    .withCallback((activity, msg3) -> {
                        // The callback may arrive after the activity is closing, so no views are
                        // touched then.
                        if (!activity.isFinishing() && !activity.destroyed) {
                            activity.dismissProgress();
                            activity.handleMessage3(msg3);
                        }
                    })
                    .start();
        }
    }
    /**
     * 消息处理
     */
    private void handleMessage3(Message msg3) {
        // Central dispatcher for handler messages and async results; nothing runs once the
        // activity is destroyed, and a null message is ignored.
        if (this.destroyed)
            return;
        if (msg3 == null)
            return;

        switch (msg3.what) {
            // First page done: the list items were posted to this handler before this message was
            // sent, so they are already in friendList when refreshList runs. The footer stays
            // VISIBLE (enabling scroll paging) unless endOfList was set.
            case msgFirstPageLoaded:
                progressLayout.setVisibility(View.GONE);
                loading = false;
                moreText.setVisibility(View.GONE);
                footerMoreLayout.setVisibility(View.VISIBLE);
                if (endOfList) {
                    moreText.setVisibility(View.GONE);
                    footerMoreLayout.setVisibility(View.INVISIBLE);
                }
                progressLayout.setVisibility(View.GONE);
                refreshList();
                break;
            case msgMorePageLoaded:
                // Reply from a request made before the latest search; dropping it keeps
                // old-keyword rows out of the new list.
                if (msg3.arg1 != searchGeneration)
                    break;
                // Merged before refreshList, so the adapter sees the new rows and the updated
                // endOfList.
                appendSearchResults(msg3);

                progressLayout.setVisibility(View.GONE);
                loading = false;
                moreText.setVisibility(View.GONE);
                footerMoreLayout.setVisibility(View.VISIBLE);
                if (endOfList) {
                    moreText.setVisibility(View.GONE);
                    footerMoreLayout.setVisibility(View.INVISIBLE);
                }
                refreshList();
                break;
            // A failed page keeps the rows already shown; refreshList falls back to the empty tip
            // only if the list is empty.
            case msgMoreFailed:
                progressLayout.setVisibility(View.GONE);
                refreshList();
                break;
            case msgNoData:
                progressLayout.setVisibility(View.GONE);
                refreshList();
                break;
            case msgHideProgress:
                if(progressLayout != null){

                    progressLayout.setVisibility(View.GONE);
                }
                break;
            case msgDataFail:
                MessageHelper.showFailToast(getResources().getString(
                        R.string.get_data_fail));
                break;
            case msgNetError:
                MessageHelper.showWarningToast(getResources().getString(
                        R.string.net_error));
                break;
            // Marks the message as type 2 with read and send states 0. In share mode it opens the
            // share dialog; otherwise it opens the conversation unless the target id equals the
            // user's own id.
            case msgShareReady:
                ChatMessage2 shareContent = (ChatMessage2) msg3.obj;
                shareContent.setMsgType(2);
                shareContent.setReadState(0);
                shareContent.setSendState(0);
                if (this.shareMode) {
                    shareSongTo(shareContent);
                } else {
                    if (!shareContent.getUserId().equals(selfUserId)) {
                        MsgContentActivity.start(this,
                                shareContent, 4);
                    } else {
                        MessageHelper.showFailToast("您不能给自己发送消息");
                    }
                }
                break;
        }
    }


    /**
     * The footer is attached here, before refreshList ever sets an adapter. The list and
     * repository are also created here, so a search started after onCreate can use them.
     */
    private void initList() {
        initFooter();
        getListView().addFooterView(footerView, null, false);
        friendList = new ArrayList<ChatFriendItem>();
        searchApi = new TalentBangRepository();
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        LinearLayout tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        tipLayout.setVisibility(View.GONE);
        initScrollListener();
        initSearchEdit();
    }


    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_more_view, null);
        footerMoreLayout = (LinearLayout) footerView
                .findViewById(R.id.moreLayout);
        // Hidden until the first search completes, so scrolling cannot trigger loadMore on an
        // empty screen.
        footerMoreLayout.setVisibility(View.INVISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    private void initScrollListener() {
        endOfList = false;
        getListView().setOnScrollListener(this);
    }

    private void initSearchEdit() {
        queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
        // 在处理右边搜索按钮的回调时设置
        queryEdit.setDrawableClickListener(this);
        queryEdit.setLongClickable(false);
        EditTextHelper.setInputType(queryEdit, 1);
        EditTextHelper.setImeOptions(queryEdit, 3);
        // The keyboard's search action starts a search the same way as the right-hand drawable.
        EditTextHelper.setOnSearchListener(queryEdit, new EditTextHelper.SearchActionListener() {
            @Override
            public void onSearch() {
                startSearch();
            }
        });
    }

    private void initTitle() {

        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.chat);
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        // 绑定回退按钮
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout
                .setOnClickListener(
                        (view) -> onTitleBackClick(view));
    }

    /**
     * Always page 1; AppUtils.defaultTextSize serves both as the page size and as the threshold
     * for detecting the last page.
     */
    private ArrayList<ChatFriendItem> fetchFirstPage() throws NetworkException, DataException {
        return searchApi.getFriendSearchResults(
                searchKeyword, 1, AppUtils.defaultTextSize);
    }
    private ArrayList<ChatFriendItem> fetchNextPage() throws NetworkException, DataException {
        return searchApi.getFriendSearchResults(
                searchKeyword, pageIndex + 1, AppUtils.defaultTextSize);
    }
    /**
     * 搜索第一页结果
     */
    private void searchFirstPage() {
        progressLayout.setVisibility(View.VISIBLE);
        // Worker thread for page one. Every outcome ends with msgFirstPageLoaded, so progress is
        // hidden and the list or the empty tip is shown even on failure.
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<ChatFriendItem> firstList = fetchFirstPage();
                    // The activity is gone, so the result and any UI message are discarded.
                    if (destroyed2)
                        return;
                    if (firstList != null) {
                        // A short page means there is nothing more. For example, with a page size
                        // of 20, a reply of 7 sets endOfList, and the tip has "str" replaced by
                        // the keyword in case the list ends up empty.
                        if (firstList.size() < AppUtils.defaultTextSize) {
                            endOfList = true;
                            if (searchKeyword != null
                                    && searchKeyword.trim().length() > 0) {
                                tipText = AppUtils
                                        .getStringRes(R.string.no_find_search_people)
                                        .replace("str", searchKeyword);
                            }
                        }
                        // Appending is posted to the UI thread, and it is queued ahead of
                        // msgFirstPageLoaded, so refreshList sees these rows.
                        if (firstList.size() > 0)
                            uiHandler.post(() -> friendList.addAll(firstList));
                    } else { // 数据加载失败
                        // A null reply leaves friendList empty, so refreshList shows this failure
                        // text through showEmptyTip.
                        tipText = AppUtils
                                .getStringRes(R.string.get_data_fail);
                    }
                } catch (NetworkException e) {
                    tipText = AppUtils
                            .getStringRes(R.string.net_error);
                } catch (DataException e) {
                    tipText = AppUtils
                            .getStringRes(R.string.get_data_fail);
                }
                uiHandler.sendEmptyMessage(msgFirstPageLoaded);
            }
        }.start();
    }

    /**
     * 翻页
     */
    private void loadMore() {
        // Only one page request at a time, and none after the last page; a visible empty tip is
        // hidden because rows are about to arrive.
        if (!endOfList && !loading) {
            if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {

                emptyLayout.setVisibility(View.GONE);
            }
            loading = true;
            // Captured before the thread starts, so the reply carries the generation of the query
            // it was made for.
            final int generation = searchGeneration;
            new Thread() {
                @Override
                public void run() {
                    try {
                        ArrayList<ChatFriendItem> moreList = fetchNextPage();
                        // Nothing is posted after destroy; a null page is reported as msgNoData,
                        // which keeps the current rows.
                        if (!destroyed) {
                            if (moreList == null) {
                                uiHandler.sendEmptyMessage(msgNoData);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = msgMorePageLoaded;
                                msg.obj = moreList;
                                msg.arg1 = generation;

                                uiHandler.sendMessage(msg);
                            }

                        }
                    } catch (NetworkException e) {// 网络未连接
                        tipText = AppUtils
                                .getStringRes(R.string.net_error);
                        uiHandler.sendEmptyMessage(msgMoreFailed);
                    } catch (DataException e) {// 解析错误
                        tipText = AppUtils
                                .getStringRes(R.string.get_data_fail);
                        uiHandler.sendEmptyMessage(msgNoData);
                    } finally {
                        // loading is cleared on the UI thread after this request's message, on every
                        // outcome, including msgMoreFailed and msgNoData, which do not reset it there.
                        uiHandler.post(() -> loading = false);
                    }
                }

            }.start();
        }
    }

    /**
     * 获取搜索关键字开始搜索
     */
    private void startSearch() {
        // The text comes straight from the edit box; blank or whitespace-only input is rejected
        // with a toast and starts nothing.
        searchKeyword = queryEdit.getText().toString();
        // 判断是否为空
        if (searchKeyword == null || searchKeyword.trim().length() <= 0) {
            MessageHelper.showWarningToast(AppUtils
                    .getStringRes(R.string.please_enter_search_content));
            return;
        }

        EditTextHelper.hideSoftInput(this, queryEdit);
        // A new keyword may have more pages even if the previous query reached its end.
        endOfList = false;

        resetSearchState();

        searchFirstPage();
    }

    /**
     * 显示无搜索结果
     */
    private void showEmptyTip() {
        // Layouts are looked up lazily and cached; the list is hidden and the empty view shows
        // whatever tipText the last load left.
        if (listLayout == null)
            listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        if (emptyLayout == null) {
            emptyLayout = (LinearLayout) findViewById(R.id.no_song);

        }
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        TextView searchResultTip = (TextView) findViewById(R.id.searchResultTip);
        searchResultTip.setText(tipText);
    }

    /**
     * 显示搜索结果
     */
    private void showListView() {
        if (listLayout == null)
            listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        if (emptyLayout == null) {
            emptyLayout = (LinearLayout) findViewById(R.id.no_song);
        }
        listLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the results heading each time refreshList runs, whether or not rows were found.
     */
    private void showSearchTip() {
        LinearLayout tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        tipLayout.setVisibility(View.VISIBLE);
        TextView searchTip = (TextView) findViewById(R.id.searchTip);
        searchTip.setText(AppUtils.getStringRes(R.string.search_result));

    }

    /**
     * Must run before searchFirstPage: it restarts paging at page 1, invalidates in-flight
     * next-page replies through the generation counter, hides both result views and shows progress
     * while the list is cleared.
     */
    private void resetSearchState() {

        pageIndex = 1;
        searchGeneration++;

        progressLayout.setVisibility(View.VISIBLE);

        if (listLayout != null) // 搜索结果列表
            listLayout.setVisibility(View.GONE);
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
        if (friendList != null) {
            friendList.clear();
        }
    }

    /**
     * Called only for replies from the current generation. For example, with a page size of 20, a
     * full page leaves endOfList false and moves pageIndex from 1 to 2; a following page of 5 sets
     * endOfList and moves pageIndex to 3.
     */
    private void appendSearchResults(Message msg) {
        if (msg == null)
            return;
        ArrayList<ChatFriendItem> moreList = (ArrayList<ChatFriendItem>) msg.obj;
        if (moreList == null
                || moreList.size() < AppUtils.defaultTextSize) {
            endOfList = true;// 是否是当前查询列表的最后一页
        }
        // Refreshed so that the empty tip names the current keyword if the list is empty.
        if (searchKeyword != null && searchKeyword.trim().length() > 0) {
            tipText = AppUtils
                    .getStringRes(R.string.no_find_search_people)
                    .replace("str", searchKeyword);
        }
        if (moreList != null && moreList.size() > 0)
            friendList.addAll(moreList);

        pageIndex++;
    }

    /**
     * The adapter is created once and bound to friendList; later calls pass the list again and
     * notify the adapter. The footer is re-shown while more pages remain, and an empty list
     * switches to the empty tip.
     */
    private void refreshList() {
        showSearchTip();
        if (this.friendList != null && this.friendList.size() > 0) {
            showListView();
            if (friendAdapter == null) {
                // 创建适配器初始化
                friendAdapter = new FriendListAdapter(this, friendList,
                        getListView(), this);
                setListAdapter(friendAdapter);
            } else {

                friendAdapter.setData(friendList);
                friendAdapter.notifyDataSetChanged();
                if (!endOfList) {
                    footerMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        } else { // 搜索无结果，提示用户
            showEmptyTip();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the footer's "more" text hides it, keeps the footer row visible and requests the
        // next page; loadMore's own guards stop repeats.
        if (moreText == v) {
            if (moreText.getVisibility() == View.VISIBLE) {
                moreText.setVisibility(View.GONE);

                footerMoreLayout.setVisibility(View.VISIBLE);
                loadMore();
            }
        }
    }

    /**
     * The intent carries the message type, the share flag and the shared song object; the own user
     * id is cached for the self-message check in handleMessage3.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.talent_findfriend_layout);
        msgType = getIntent().getIntExtra(
                "INTENT_KEY_MSG_TYPE", 1);
        this.shareMode = getIntent().getBooleanExtra("shareSong", false);
        shareSongInfo = getIntent().getSerializableExtra("songInfo");
        selfUserId = UserSession.getInstance().getUserId();
        initTitle();
        initList();
    }

    /**
     * Set in onDestroy and checked by the first-page thread once its request returns.
     */
    private boolean destroyed2 = false;

    /**
     * Detaches this activity as the ChatMsgStore listener, cancels the repository's requests and
     * releases the adapter; both are nulled, so later calls see no adapter or repository.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed2 = true;
        AppUtils.unbindLayout(this.findViewById(R.id.rootLayout));
        // 清除注册的回调监听
        ChatMsgStore.getInstance().listener = null;

        if (searchApi != null) {
            searchApi.cancel();
            searchApi = null;
        }
        if (friendAdapter != null) {
            friendAdapter.release();
            friendAdapter = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Notifications are cleared both when leaving and when returning, while the listener stays
        // registered from onResume until onDestroy.
        ChatMsgStore.getInstance().cancelNotification(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatMsgStore.getInstance().cancelNotification(this);
        ChatMsgStore.getInstance().listener = this;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onReportError() {
        AppUtils.postBottomNavTag(6, 0);
    }

    @Override
    public void onSendMessage(String content, String messageId,
                              String audioTime) {

        sendMessageTask(content, messageId, audioTime);
    }

    @Override
    public void onUserClick(String uId) {
        UserSpaceInfoActivity.start(this, uId);
    }

    /**
     * Scroll state is passed to the adapter. When the last row, which is the footer, comes into
     * view and the footer is VISIBLE, the next page is requested.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (friendAdapter != null) {
            friendAdapter.setScrollState(scrollState);
        }

        if (view.getLastVisiblePosition() == view.getCount() - 1) {

            if (footerMoreLayout != null
                    && footerMoreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }

    /**
     * Chooses between sharing and opening a conversation in handleMessage3; set from the intent
     * and switched off by onToggle(true).
     */
    private boolean shareMode = false;
    private Object shareSongInfo = null;

    private void onTitleBackClick(View view) {
        finish();
    }
    /**
     * Takes an id and title from the shared object when it is an AwardData or a BridgeRequest; any
     * other type leaves both null. A new ShareHelper is created on each call and kept for the
     * dismiss callbacks.
     */
    private void shareSongTo(ChatMessage2 shareContent) {
        this.shareHelper = new ShareHelper<>(this, this);
        String bridgetId = null;
        String bridgetTitle = null;
        if (this.shareSongInfo instanceof AwardData) {
            bridgetId = ((AwardData) this.shareSongInfo).getId();
            bridgetTitle = ((AwardData) this.shareSongInfo).getTitle();
        } else if (this.shareSongInfo instanceof BridgeRequest) {
            bridgetId = ((BridgeRequest) this.shareSongInfo).getId();
            bridgetTitle = ((BridgeRequest) this.shareSongInfo).getTitle();
        }

        if (shareContent != null) {
            this.shareHelper.setShareData(bridgetId, bridgetTitle, shareContent);
            this.shareHelper.show();
        }
    }
    /**
     * Closes the dialog, then sends the shared song and summary to the chosen friend through
     * ChatMsgStore; nothing is sent if no dialog was created.
     */
    @Override
    public void onShareSend(String friendId, ChatMessage2 messageBase,
                            String summary) {
        if (this.shareHelper != null) {
            this.shareHelper.dismiss();
            ChatMsgStore.getInstance().shareToFriend(this, friendId,
                    messageBase, this.shareSongInfo, summary);

        }
    }

    /**
     * Closing the share dialog also closes this screen, but only once a dialog has been created.
     */
    @Override
    public void onShareDismiss() {
        if (this.shareHelper != null) {
            this.shareHelper.dismiss();
            finish();
        }
    }
    /**
     * Only the right-side drawable starts a search; other sides are ignored.
     */
    @Override
    public void onSideSelected(OnSideSelectedListener.Side side) {
        switch (side) {
            case RIGHT:
                startSearch();
                break;
        }
    }
    @Override
    public void onToggle(boolean collect, String serverMsg) {
        // A positive toggle turns share mode off, so later picks open a conversation; a negative
        // one shows the server's message.
        if (collect) {
            this.shareMode = false;
        } else {
            MessageHelper.showFailToast(serverMsg);
        }
    }
}
