/*
 * Lets the user pick a chat partner from one of two paged friend lists: the followed users and a
 * recommended list. The user switches between them by touching the left or right half of a tab
 * button. Each tab keeps its own list, adapter, page number, end flag and first-load flag.
 * Background threads fetch pages and report back through a Handler, and handleUiMessage turns
 * those messages into list, footer and error-view updates. onSendMessage, a callback handed to
 * each list adapter, leads to shareToFriend, which builds a ChatMessage in an async task. The
 * result then either opens the conversation or, in song-sharing mode, shows a share dialog whose
 * send goes to ChatMsgStore.
 */
package com.app.hero.ui.chat;

import model.ChatFriendItem;

import app.api.AccountApi;
import app.api.ChatManager;
import app.api.TalentBangRepository;
import app.async.WeakAsyncTask;
import app.chat.ChatMsgStore;
import app.chorus.download.UserSession;
import app.dialog.ShareHelper;
import app.listener.ToggleListener;
import app.util.AppUtils;
import app.util.MessageHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import model.AwardData;

import model.ChatMessage;

import exception.DataException;
import exception.NetworkException;

import adapter.FriendListAdapter;
import adapter.ShareCallback;

import bridge.BridgeRequest;

/**
 * 聊天选择好友页面
 */
public class ChatFriendPickAcitivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, ShareCallback, ChatMsgStore.ShareManagerListener, ShareHelper.ShareHelperListener<ChatMessage>, ToggleListener {
    /*类型-我的关注*/
    private final int TYPE_ATTENTION = 1;
    /*类型-达人榜*/
    private final int TYPE_RECOMMEND = 2;

    /**
     * Tab identifiers for currentTab. They hold the same values as TYPE_ATTENTION and
     * TYPE_RECOMMEND, which appendPageResult relies on when it compares a tab stored in msg.arg1
     * with the TYPE constants.
     */
    private final int TAB_ATTENTION = 1;
    private final int TAB_RECOMMEND = 2;

    /**
     * Handler codes continue from TAB_RECOMMEND, so they run from 3 (MSG_LOAD_FAILED) to 9
     * (MSG_SEND_OK). They never collide with the literal codes 1 (first page done) and 2 (next
     * page done) that handleUiMessage also switches on.
     */
    private final int MSG_LOAD_FAILED = TAB_RECOMMEND + 1;//获取数据失败
    private final int MSG_NET_ERROR = MSG_LOAD_FAILED + 1;//获取数据网络异常
    private final int MSG_NET_ERROR_MORE = MSG_NET_ERROR + 1;//加载更多， 网络异常
    private final int MSG_LOAD_MORE_FAILED = MSG_NET_ERROR_MORE + 1;//加载更多， 数据异常
    private final int MSG_SEND_FAILED = MSG_LOAD_MORE_FAILED + 1;//发送消息失败
    private final int MSG_SEND_NET_ERROR = MSG_SEND_FAILED + 1;//发送消息，网络异常
    private final int MSG_SEND_OK = MSG_SEND_NET_ERROR + 1;

    /**
     * Set once a page comes back shorter than AppUtils.pageSize. While set, loadNextPage returns
     * early for that tab and updateFooter hides the footer progress, so scrolling no longer
     * triggers loads.
     */
    private boolean attentionEnd = false;//我的关注到底
    private boolean recommendEnd = false;//达人榜到底
    /**
     * Set on the UI thread before a load-more thread starts. That thread's finally block posts its
     * clear to the UI thread, after the page result, and it blocks a second concurrent request.
     */
    private boolean loadingMore = false;//正在加载更多
    /**
     * Per-tab guards against a second first-page thread; volatile because the loader thread clears
     * them while the UI thread reads them in loadFirstPage.
     */
    private volatile boolean attentionFirstLoading = false;
    private volatile boolean recommendFirstLoading = false;
    /**
     * Last page number merged into the list. The first load requests this page without changing
     * it. Each next-page request asks for page + 1, and appendPageResult increments the counter
     * only when the result is applied. Example: starting at 1, the first load fetches page 1;
     * load-more fetches 2, the counter becomes 2, and the next request asks for 3.
     */
    private int attentionPage = 1;//我的关注页面
    private int recommendPage = 1;//达人榜页面

    /**
     * Changed only in onTouch; loader threads read it to pick the tab they fetch and to decide
     * whether their result is still posted.
     */
    private int currentTab = TAB_ATTENTION;//当前选项1为我的关注
    /**
     * Read from the launch intent, defaulting to TYPE_ATTENTION; here it is only passed on to the
     * search screen.
     */
    private int msgType = TYPE_ATTENTION;//消息类型
    /**
     * Sent with every list request and compared with the receiver of a built message, so it must
     * be set before the first load starts.
     */
    private String selfUid = null;//自己用户id

    private TextView errorText = null;//空白页提示
    private LinearLayout progressView = null;//加载中
    private ChatMessage pendingMessage = null;
    private Button selectButton = null;//标签切换按钮

    /**
     * One footer view serves both list views, so its loading layout and retry text always describe
     * the current tab only.
     */
    private View footerView = null;//脚布
    private LinearLayout moreLayout = null;//footer上的progress
    private TextView moreText = null;//onFooter上的textview提示

    private ListView attentionListView = null;//我的关注
    private ListView recommendListView = null;//推荐列表

    /**
     * Created lazily by the loaders. Null means nothing has loaded for that tab, which
     * updateEmptyState treats differently from an empty list. Both lists are cleared and set to
     * null in onDestroy.
     */
    private ArrayList<ChatFriendItem> attentionList = null;//我的关列表
    private ArrayList<ChatFriendItem> recommendList = null;//推荐列表

    private FriendListAdapter attentionAdapter = null;
    private FriendListAdapter recommendAdapter = null;

    private AccountApi attentionSource = null;//我的关注数据源
    private TalentBangRepository recommendSource = null;//推荐数据源

    /**
     * Created on the first send and reused afterwards.
     */
    private ChatManager messageFactory = null;//聊天消息工厂

    /**
     * Song to share, read from the songInfo extra. Only AwardData and BridgeRequest instances
     * supply a title and author to the share dialog or are forwarded to search.
     */
    private Object shareSongInfo = null;//要分享的歌曲

    /**
     * Static, so it is shared by every instance. It is set from the shareSong extra in onCreate
     * and cleared by onToggle(true), after which a picked friend opens a conversation instead of
     * the share dialog.
     */
    public static boolean isShareSong = false;

    /**
     * Recreated by each shareMessage call; onShareSend and onShareDismiss act only once it exists.
     */
    private ShareHelper<ChatMessage> shareHelper = null;

    /**
     * Chooses between the empty message and the list for the current tab. An empty list shows that
     * tab's own empty text, a non-empty list goes to showList, and a null list (nothing loaded
     * yet) changes nothing.
     */
    private void updateEmptyState() {
        if (currentTab == TAB_ATTENTION) {
            if (attentionList != null && attentionList.size() == 0) {
                errorText.setText(AppUtils.getStringRes(R.string.no_friend_status));
                showErrorView();
            } else {
                if (attentionList != null && attentionList.size() > 0) {
                    showList();
                }
            }
        } else if (currentTab == TAB_RECOMMEND) {
            if (recommendList != null && recommendList.size() == 0) {
                errorText.setText(AppUtils.getStringRes(R.string.share_you_author_add_attent));
                showErrorView();
            } else {
                if (recommendList != null && recommendList.size() > 0) {
                    showList();
                }
            }
        }
    }


    /**
     * The failure text replaces the current message only when the tab has no items. The error view
     * is shown in either case, which also hides the current tab's list.
     */
    private void handleLoadFailed() {
        if (currentTab == TAB_ATTENTION) {
            if (attentionList == null || attentionList.size() <= 0) {
                errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
            }
        } else if (currentTab == TAB_RECOMMEND) {
            if (recommendList == null || recommendList.size() <= 0) {
                errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
            }
        }
        showErrorView();
    }


    /**
     * 隐藏当前列表，显示错误提示
     */
    private void showErrorView() {
        // Only the current tab's list is hidden, and only when visible; the other tab's list keeps
        // its state.
        if (currentTab == TAB_ATTENTION && attentionListView != null && attentionListView.getVisibility() == View.VISIBLE) {
            attentionListView.setVisibility(View.GONE);
        } else if (currentTab == TAB_RECOMMEND && recommendListView != null && recommendListView.getVisibility() == View.VISIBLE) {
            recommendListView.setVisibility(View.GONE);
        }
        if (errorText != null && errorText.getVisibility() == View.GONE) {
            errorText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 分享歌曲
     */
    private void shareMessage(ChatMessage shareMsg) {
        // Title and author stay null when shareSongInfo is neither AwardData nor BridgeRequest.
        // The dialog is only shown for a non-null message, and its listener callbacks come back to
        // this activity.
        shareHelper = new ShareHelper<>(this, this);
        String title = null, author = null;
        if (shareSongInfo instanceof AwardData) {
            title = ((AwardData) shareSongInfo).getTitle();
            author = ((AwardData) shareSongInfo).getAuthor();

        } else if (shareSongInfo instanceof BridgeRequest) {
            title = ((BridgeRequest) shareSongInfo).getTitle();
            author = ((BridgeRequest) shareSongInfo).getAuthor();
        }

        if (shareMsg != null) {
            shareHelper.setShareData(title, author, shareMsg);
            shareHelper.show();
        }
    }


    /**
     * 页面跳转方法
     */
    public static void start4(Activity activity, int type) {
        // No shareSong extra is added, so an activity started here runs in plain chat mode.
        Intent intent = new Intent(activity, ChatFriendPickAcitivity.class);
        intent.putExtra("INTENT_KEY_MSG_TYPE", type);
        activity.startActivity(intent);
    }


    /**
     * Messages are handled on the looper of the thread that constructs the activity, the main
     * thread. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handleUiMessage(msg);
            return false;
        }
    }).get());

    /**
     * Merges a next-page result; msg.arg1 holds the tab the thread loaded. A page shorter than
     * AppUtils.pageSize, or null, marks that tab's end. The page counter advances even for a short
     * page: with pageSize 20, a reply of 7 items appends 7, sets the end flag and moves
     * attentionPage from 2 to 3.
     */
    private void appendPageResult(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.arg1 == TYPE_ATTENTION) {
            @SuppressWarnings("unchecked")
            List<ChatFriendItem> additionalList = (List<ChatFriendItem>) msg.obj;
            boolean isEmpty = additionalList == null || additionalList.size() < AppUtils.pageSize;
            if (isEmpty) {
                attentionEnd = true;
            }
            if (additionalList != null && additionalList.size() > 0) {
                if (attentionList == null) {
                    attentionList = new ArrayList<>();
                }
                attentionList.addAll(additionalList);
            }
            attentionPage++;
        } else if (msg.arg1 == TYPE_RECOMMEND) {
            @SuppressWarnings("unchecked")
            List<ChatFriendItem> additionalList = (List<ChatFriendItem>) msg.obj;
            boolean isEmpty = additionalList == null || additionalList.size() < AppUtils.pageSize;
            if (isEmpty) {
                recommendEnd = true;
            }
            if (additionalList != null && additionalList.size() > 0) {
                if (recommendList == null) {
                    recommendList = new ArrayList<>();
                }
                recommendList.addAll(additionalList);
            }
            recommendPage++;
        }
    }

    @Override
    public void onSendMessage(String traceId, String shareType, String objectId) {
        shareToFriend(traceId, shareType, objectId);
    }

    /**
     * Sends the share only if shareMessage created a dialog. The song info goes along with the
     * built message and the extra text str.
     */
    @Override
    public void onShareSend(String traceId, ChatMessage shareMsg, String str) {
        if (shareHelper != null) {
            shareHelper.dismiss();
            ChatMsgStore.getInstance().sendShareMessage(this, traceId, shareMsg, shareSongInfo, str);
        }
    }

    @Override
    public void onReportError() {
        AppUtils.postBottomNavTag(6, 0);
    }

    /**
     * Closing the share dialog also finishes this screen, but only when a dialog exists.
     */
    @Override
    public void onShareDismiss() {
        if (shareHelper != null) {
            shareHelper.dismiss();
            finish();
        }
    }

    @Override
    public void onUserClick(String uid) {
        UserSpaceInfoActivity.start(this, uid);
    }

    /**
     * Resets the shared footer to its loading state, then hides the progress for a tab that
     * reached its end. Any state other than VISIBLE stops the automatic load in
     * onScrollStateChanged.
     */
    private void updateFooter() {
        moreText.setVisibility(View.GONE);
        moreLayout.setVisibility(View.VISIBLE);
        if (currentTab == TAB_ATTENTION && attentionEnd) {
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.INVISIBLE);
        } else if (currentTab == TAB_RECOMMEND && recommendEnd) {
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from the async step of shareToFriend. Builds the chat message for the session uid and
     * trackId through ChatManager and wraps the outcome in a Message for handleUiMessage. The
     * result is MSG_SEND_OK with the message, or MSG_SEND_FAILED or MSG_SEND_NET_ERROR on the two
     * checked exceptions.
     */
    private Message buildShareMessage(String trackId, String averzion, String shareObjectId) {
        Message message = Message.obtain();
        // Every path that returns overwrites this initial code; other exceptions propagate to the
        // caller.
        message.what = -1000;
        if (messageFactory == null) {
            messageFactory = new ChatManager();
        }
        try {
            ChatMessage sendMessage = messageFactory.buildMessage(UserSession.getInstance().getUid(), trackId);
            // A null result from buildMessage is passed on as is, and the MSG_SEND_OK case treats
            // a null object as a failure.
            if (sendMessage != null) {
                sendMessage.setTraceId(trackId);
                sendMessage.setShareType(averzion);
                sendMessage.setObjectId(shareObjectId);
            }
            message.what = MSG_SEND_OK;
            message.obj = sendMessage;
        } catch (DataException e) {
            e.printStackTrace();
            message.what = MSG_SEND_FAILED;

        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = MSG_SEND_NET_ERROR;

        }

        return message;

    }

    /**
     * Calls execute on the builder; runFlowSuccess hands this to showProgress as its callback.
     */
    private static void finishFlow(WeakAsyncTask.Builder<ChatFriendPickAcitivity, Message> tag) {
        tag.execute();
    }

    private static void runFlowSuccess(WeakAsyncTask.Builder<ChatFriendPickAcitivity, Message> tag, final ChatFriendPickAcitivity context) {
        context.showProgress(() -> finishFlow(tag));
    }

    private static Message buildFlowMessage(String traceId, String shareType, String objectId, ChatFriendPickAcitivity context) {
        return context.buildShareMessage(traceId, shareType, objectId);
    }

    /**
     * Final step of the send task. It is ignored once the activity is finishing or destroyed, so
     * no dismiss or view update touches a closed screen. Otherwise the progress closes and the
     * result goes through the normal message switch.
     */
    private static void handleFlowResult(ChatFriendPickAcitivity context, Message msg) {
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissProgress();
        context.handleUiMessage(msg);
    }

    /**
     * Refuses a traceId equal to the session uid with a warning before any task starts. The chain
     * is then: pre-execute shows progress, the async step builds the message, and the callback
     * handles it. Each lambda receives the activity the builder was created with as context.
     */
    private void shareToFriend(final String traceId, final String shareType, final String objectId) {
        if (traceId != null && traceId.equals(UserSession.getInstance().getUid())) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.msg_no_of_self));
            return;
        }
        //启动一个异步任务 showProgress -> 构造-> 分享到好友
        WeakAsyncTask.Builder<ChatFriendPickAcitivity, Message> l = WeakAsyncTask.Companion.runAsync(this);
        l.withPreExecute(context -> runFlowSuccess(l, context))
                .withAsyncExec(context -> buildFlowMessage(traceId, shareType, objectId, context))
                .withCallback((context, msg) -> handleFlowResult(context, msg)).start();

    }

    /**
     * Single place where loader and send results reach the views; it does nothing after the
     * destroyed flag is set or for a null message.
     */
    @SuppressWarnings("unchecked")
    private void handleUiMessage(Message msg) {
        if (destroyed) {
            return;
        }
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_NET_ERROR:
                progressView.setVisibility(View.GONE);
                errorText.setText(AppUtils.getStringRes(R.string.net_error));
                errorText.setText(AppUtils.getStringRes(R.string.net_error));
                showErrorView();
                break;
            case MSG_LOAD_FAILED:
                progressView.setVisibility(View.GONE);
                handleLoadFailed();
                break;
            case MSG_LOAD_MORE_FAILED:
                moreLayout.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                break;
            case MSG_NET_ERROR_MORE:
                moreLayout.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
                MessageHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
            // Literal 1 is sent by loadFirstPage after it has already merged the first page on its
            // own thread, so only the views are refreshed here.
            case 1://首页加载完成
                progressView.setVisibility(View.GONE);
                updateFooter();
                updateEmptyState();
                break;
            // Literal 2 carries the page list in obj and the tab in arg1; the merge into the tab's
            // list happens here on the UI thread.
            case 2://加载更多完成
                if (destroyed) {
                    return;
                }
                appendPageResult(msg);
                progressView.setVisibility(View.GONE);
                updateFooter();
                updateEmptyState();
                break;
            case MSG_SEND_FAILED:
                MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                break;
            case MSG_SEND_NET_ERROR:
                MessageHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
            // The built message gets status 2, read flag 0 and unread count 0 before it is handed
            // on. In share mode it opens the share dialog; otherwise it opens the conversation,
            // unless the receiver is the current user.
            case MSG_SEND_OK:
                ChatMessage sendedMsg = (ChatMessage) msg.obj;
                if (sendedMsg == null) {
                    MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                    break;
                }
                sendedMsg.setStatus(2);
                sendedMsg.setReadFlag(0);
                sendedMsg.setUnreadCount(0);
                if (isShareSong) {
                    shareMessage(sendedMsg);
                } else {
                    // getReceiverUid must be non-null here, since equals is called on it; a match
                    // with selfUid shows a fixed failure toast instead.
                    if (!sendedMsg.getReceiverUid().equals(selfUid)) {
                        MsgContentActivity.start(this, sendedMsg, 4);
                    } else {
                        MessageHelper.showFailToast("\u60a8\u4e0d\u80fd\u7ed9\u81ea\u5df1\u53d1\u9001\u6d88\u606f");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化标签按钮
     */
    private void initSelectButton() {
        // A touch listener rather than a click listener is used so onTouch can read the touch
        // position and pick a tab.
        selectButton = findViewById(R.id.selectBtn);
        selectButton.setOnTouchListener(this);
    }

    /**
     * 初始化listview
     */
    private void initListViews() {
        // The footer must be inflated before it is added to both lists. The same footer, with its
        // moreLayout and moreText, serves both tabs, which is why updateFooter and onClick check
        // currentTab.
        initFooter();
        //初始化views
        progressView = findViewById(R.id.progress);
        errorText = findViewById(R.id.errorTV);
        attentionListView = findViewById(R.id.myAttentionListView);
        recommendListView = findViewById(R.id.recommandFriListView);
        //设置脚布
        attentionListView.addFooterView(footerView, null, false);
        recommendListView.addFooterView(footerView, null, false);
    }

    /**
     * 初始化mListItemFooter
     */
    private void initFooter() {
        // The footer starts in loading state, with progress shown and retry text hidden; taps on
        // the text come to onClick.
        LayoutInflater inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.footer_more_view, null);
        moreLayout = footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreText = footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
        moreText.setVisibility(View.GONE);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText(AppUtils.getStringRes(R.string.pick_chat_friend));
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        //返回
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //搜索
        View rightLayout = findViewById(R.id.topRightLayout);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search receives the same message type and, in share mode, the song info.
                Intent intent = new Intent(ChatFriendPickAcitivity.this, ChatFindFriendActivity.class);
                intent.putExtra("INTENT_KEY_MSG_TYPE", msgType);
                if (isShareSong) {
                    intent.putExtra("shareSong", true);
                    if (shareSongInfo instanceof AwardData) {
                        intent.putExtra("songInfo", (AwardData) shareSongInfo);
                    } else if (shareSongInfo instanceof BridgeRequest) {
                        intent.putExtra("songInfo", (BridgeRequest) shareSongInfo);
                    }
                }
                startActivity(intent);
            }
        });
        ImageView rightTV = findViewById(R.id.topRightIView);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setImageResource(R.drawable.right_searsch_btn);
    }

    /**
     * 切换标签时的状态重置
     */
    private void resetTabState() {
        // Called before currentTab changes. It hides both lists, the error text and the whole
        // footer, so the new tab stays blank until showList or a load shows something.
        hideAllLists();
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.GONE);
    }

    /**
     * 第一次加载
     */
    private void loadFirstPage() {
        // Progress shows even when a load for this tab is already running, so a repeated call only
        // keeps the spinner. The thread reads currentTab when it runs and merges the page into the
        // list on the thread itself. End detection needs a non-null reply shorter than pageSize.
        // The done message is only sent if the tab is still current, yet the data stays in the
        // list for when the user switches back.
        progressView.setVisibility(View.VISIBLE);
        if (isFirstLoading(currentTab)) {
            return;
        }
        setFirstLoading(currentTab, true);
        new Thread() {
            @Override
            public void run() {
                int tempTab = currentTab;
                try {
                    if (tempTab == TAB_ATTENTION) {
                        if (attentionSource == null) {
                            attentionSource = new AccountApi();
                        }
                        ArrayList<ChatFriendItem> initList = attentionSource.getFollowList(selfUid, attentionPage, AppUtils.pageSize);
                        if (attentionList == null) {
                            attentionList = new ArrayList<>();
                        }
                        if (initList != null && initList.size() < AppUtils.pageSize) {
                            attentionEnd = true;
                        }
                        if (initList != null && initList.size() > 0) {
                            attentionList.addAll(initList);
                        }
                        // Cleared on every outcome, here and in both catch blocks, so this tab can
                        // load again later.
                        setFirstLoading(tempTab, false);
                        if (tempTab == currentTab) {
                            handler.sendEmptyMessage(1);
                        }
                    } else if (tempTab == TAB_RECOMMEND) {
                        if (recommendSource == null) {
                            recommendSource = new TalentBangRepository();
                        }
                        ArrayList<ChatFriendItem> initList = recommendSource.getDefaultFriends(selfUid, AppUtils.pageSize, recommendPage);
                        if (recommendList == null) {
                            recommendList = new ArrayList<>();
                        }
                        if (initList != null && initList.size() < AppUtils.pageSize) {
                            recommendEnd = true;
                        }
                        if (initList != null && initList.size() > 0) {
                            recommendList.addAll(initList);
                        }
                        setFirstLoading(tempTab, false);
                        if (tempTab == currentTab) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (NetworkException e) {
                    setFirstLoading(tempTab, false);
                    if (tempTab == currentTab) {
                        handler.sendEmptyMessage(MSG_NET_ERROR);
                    }

                } catch (DataException e) {
                    setFirstLoading(tempTab, false);
                    if (tempTab == currentTab) {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }

                }
            }
        }.start();
    }

    /**
     * 加载更多数据
     */
    private void loadNextPage() {
        // Each guard returns when the current tab has ended or a request is in flight, because &&
        // binds tighter than ||. The thread asks for page + 1 and, only if the tab is unchanged,
        // posts code 2 with the list or MSG_LOAD_MORE_FAILED for a null reply.
        if (currentTab == TAB_ATTENTION && attentionEnd || loadingMore) {
            return;
        }
        if (currentTab == TAB_RECOMMEND && recommendEnd || loadingMore) {
            return;
        }
        loadingMore = true;
        new Thread() {
            @Override
            public void run() {
                final int tempTab = currentTab;
                try {
                    if (tempTab == TAB_ATTENTION) {
                        if (attentionSource == null) {
                            attentionSource = new AccountApi();
                        }
                        ArrayList<ChatFriendItem> nextList = attentionSource.getFollowList(selfUid, (attentionPage + 1), AppUtils.pageSize);
                        //失败或网络异常时
                        if (tempTab == currentTab) {
                            // A null reply counts as a failure, not as the end of the list, so the
                            // retry text appears instead of the footer disappearing.
                            if (nextList == null) {
                                handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = nextList;
                                msg.arg1 = tempTab;
                                handler.sendMessage(msg);
                            }
                        }
                    } else if (tempTab == TAB_RECOMMEND) {
                        if (recommendSource == null) {
                            recommendSource = new TalentBangRepository();
                        }
                        ArrayList<ChatFriendItem> nextList = recommendSource.getDefaultFriends(selfUid, AppUtils.pageSize, (recommendPage + 1));
                        //失败或网络异常时
                        if (tempTab == currentTab) {
                            if (nextList == null) {
                                handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = nextList;
                                msg.arg1 = tempTab;
                                handler.sendMessage(msg);

                            }
                        }
                    }
                } catch (NetworkException e) {
                    // Network failures show the network retry text, and are dropped silently if
                    // the user has switched tabs meanwhile.
                    if (tempTab == currentTab) {
                        handler.sendEmptyMessage(MSG_NET_ERROR_MORE);
                    }

                } catch (DataException e) {
                    if (tempTab == currentTab) {
                        handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                    }

                } finally {
                    // Cleared even when the result was dropped because the tab changed, on the UI
                    // thread after the result, so the page counter has moved first.
                    handler.post(() -> loadingMore = false);
                }
            }
        }.start();
    }

    /**
     * 刷新要显示的列表
     */
    private void showList() {
        // Shows only the current tab's list. The adapter is created on first use with the current
        // list; later calls swap in the list and refresh. The scroll listener is set on each call.
        hideAllLists();
        if (currentTab == TAB_ATTENTION) {
            progressView.setVisibility(View.GONE);
            attentionListView.setVisibility(View.VISIBLE);
            if (attentionAdapter == null) {
                attentionAdapter = new FriendListAdapter(ChatFriendPickAcitivity.this, attentionList, attentionListView, this);
                attentionListView.setAdapter(attentionAdapter);
            } else {
                attentionAdapter.setData(attentionList);
                attentionAdapter.notifyDataSetChanged();
            }
            attentionListView.setOnScrollListener(this);
        } else if (currentTab == TAB_RECOMMEND) {
            progressView.setVisibility(View.GONE);
            recommendListView.setVisibility(View.VISIBLE);
            if (recommendAdapter == null) {
                recommendAdapter = new FriendListAdapter(ChatFriendPickAcitivity.this, recommendList, recommendListView, this);
                recommendListView.setAdapter(recommendAdapter);
            } else {
                recommendAdapter.setData(recommendList);
                recommendAdapter.notifyDataSetChanged();
            }
            recommendListView.setOnScrollListener(this);
        }
    }

    /**
     * Sets the tab button image for the current tab and scrolls its list back to the first row.
     */
    private void updateTabBackground() {
        if (currentTab == TAB_ATTENTION) {
            selectButton.setBackgroundResource(R.drawable.chat_add_my_attentioin);
            if (attentionListView != null) {
                attentionListView.setSelection(0);
            }
        } else if (currentTab == TAB_RECOMMEND) {
            selectButton.setBackgroundResource(R.drawable.chat_add_recommand);
            if (recommendListView != null) {
                recommendListView.setSelection(0);
            }
        }
    }

    /**
     * Any tab value other than TAB_ATTENTION maps to the recommend flag, in this getter and in
     * setFirstLoading.
     */
    private boolean isFirstLoading(int tab) {
        return tab == TAB_ATTENTION ? attentionFirstLoading : recommendFirstLoading;
    }

    private void setFirstLoading(int tab, boolean loading) {
        if (tab == TAB_ATTENTION) {
            attentionFirstLoading = loading;
        } else {
            recommendFirstLoading = loading;
        }
    }

    private void hideAllLists() {
        recommendListView.setVisibility(View.GONE);
        attentionListView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extras and selfUid are read before the views are built. The title bar, the
        // lists (which create the footer) and the tab button must all exist before the first load
        // of the default attention tab touches them.
        setContentView(R.layout.chat_friend_pick_layout);
        msgType = getIntent().getIntExtra("INTENT_KEY_MSG_TYPE", TYPE_ATTENTION);
        isShareSong = getIntent().getBooleanExtra("shareSong", false);
        shareSongInfo = getIntent().getSerializableExtra("songInfo");
        //获取用户id
        selfUid = UserSession.getInstance().getUid();
        initTitleBar();
        initListViews();
        initSelectButton();
        loadFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share listener is registered only while in the foreground: onPause removes it, while
        // foregroundActivity is cleared only in onDestroy.
        ChatMsgStore.getInstance().setShareManagerListener(this);
        ChatMsgStore.getInstance().foregroundActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatMsgStore.getInstance().setShareManagerListener(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adapters are released, and both lists are emptied and set to null.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        ChatMsgStore.getInstance().foregroundActivity = null;
        if (attentionAdapter != null) {
            attentionAdapter.release();
            attentionAdapter = null;
        }
        if (recommendAdapter != null) {
            recommendAdapter.release();
            recommendAdapter = null;
        }
        if (attentionList != null) {
            attentionList.clear();
            attentionList = null;
        }
        if (recommendList != null) {
            recommendList.clear();
            recommendList = null;
        }

    }

    @Override
    public void onClick(View v) {
        // Tapping the retry text while it is visible switches the footer back to loading and
        // requests the next page of the current tab. The two branches differ only in the tab
        // checked.
        if (moreText == v && currentTab == TAB_ATTENTION && moreText.getVisibility() == View.VISIBLE) {
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            loadNextPage();
        } else if (moreText == v && currentTab == TAB_RECOMMEND && moreText.getVisibility() == View.VISIBLE) {
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            loadNextPage();
        }
    }

    /**
     * A true toggle leaves share mode for every instance, since isShareSong is static; false shows
     * the given text as a failure toast.
     */
    @Override
    public void onToggle(boolean toggle, String msg) {
        if (toggle) {
            isShareSong = false;
        } else {
            MessageHelper.showFailToast(msg);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The current tab's adapter learns the scroll state. Bottom detection compares the last
        // visible position with getCount() - 1, the footer row: 20 friends plus the footer give a
        // count of 21, so position 20 must be visible. Loading starts only while moreLayout is
        // VISIBLE, not after the end or a failure.
        if (currentTab == TAB_ATTENTION && attentionAdapter != null) {
            attentionAdapter.setScrollState(scrollState);
        }
        if (currentTab == TAB_RECOMMEND && recommendAdapter != null) {
            recommendAdapter.setScrollState(scrollState);
        }

        if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent evevt) {
        //标签按钮
        if (view == selectButton) {
            // Only ACTION_DOWN on the tab button counts. The touch X is compared with half the
            // screen width: left selects the followed tab, right the recommended one. A touch
            // exactly at the middle, or on the tab already shown, does nothing. Returning false
            // leaves the event unconsumed.
            if (evevt.getAction() == MotionEvent.ACTION_DOWN) {
                if (evevt.getX() < ScreenAdapter.screenWidth / 2 && currentTab != TAB_ATTENTION) {
                    //切换到我的关注
                    resetTabState();
                    currentTab = TAB_ATTENTION;
                    // Cached data is shown at once with that tab's footer; an empty or missing
                    // list triggers a first load instead. showList runs before the notify call and
                    // creates the adapter if needed, so the adapter is never null there.
                    if (attentionList != null && attentionList.size() > 0) {
                        updateFooter();
                        showList();
                        attentionAdapter.notifyDataSetChanged();
                    } else {
                        loadFirstPage();
                    }
                    updateTabBackground();
                } else if (evevt.getX() > ScreenAdapter.screenWidth / 2 && currentTab != TAB_RECOMMEND) {
                    //切换到达人榜
                    resetTabState();
                    currentTab = TAB_RECOMMEND;
                    if (recommendList != null && recommendList.size() > 0) {
                        updateFooter();
                        showList();
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        loadFirstPage();
                    }
                    updateTabBackground();
                }
            }
        }
        return false;
    }
}
