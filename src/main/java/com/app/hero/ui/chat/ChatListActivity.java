/*
 * Shows the signed-in user's conversation list, backed by the ChatManager singleton. onResume
 * registers this activity as ChatManager's list, user-info and event listener, then either reads
 * the cached list or starts a background load; the load callback posts MSG_LOAD_LOCAL to the
 * handler. That message fetches the list, drops one type-3 chat belonging to another related user,
 * moves the first type-3 chat to the top and renders the result. Tapping a row opens
 * MsgContentActivity, or in song-sharing mode opens a ShareSongDialog whose confirm hands the song
 * to ChatManager; long-pressing a row that is not type 3 offers deletion through ConfirmDialog and
 * DeleteChatListener. onDestroy detaches the listeners, stops the manager and releases views and
 * lists.
 */
package com.app.hero.ui.chat;

import app.util.MessageHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import listener.ChatEventListener;
import listener.ChatShareListener;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.model.chat.NetWorkStateReceiver;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import adapter.ChatListAdapter;
import app.dialog.ConfirmDialog;
import dialog.MenuDialog;
import dialog.OnMenuItemClickListener;
import dialog.ShareSongDialog;

import bean.MenuOption;
import bean.SongInfo;

import model.UserRelInfo;

import helper.ChatHelper;

import app.api.ChatManager;

import image.ImageLoader2;
import notice.UnreadCountManager;
import app.chorus.download.UserSession;
import works.SongWork;

/**
 * 实时聊天列表界面
 *
 */
public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener, ChatManager.ChatListListener,
        ChatManager.UserInfoListener, AdapterView.OnItemLongClickListener, ChatEventListener,
        AbsListView.OnScrollListener, ShareSongDialog.Callback, ChatShareListener, NetWorkStateReceiver.NetStateListener {

    /**
     * Public and static, so the value outlives this instance until initData resets it from the
     * next intent; while true, the add button and row taps work in song-sharing mode.
     */
    public static boolean shareSong = false;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; its listener callback is
     * onNetWorkChanged.
     */
    private NetWorkStateReceiver netWorkStateReceiver;

    private final int TAB_CHAT = 0;
    private final int TAB_REQUEST = 1;

    /**
     * The what codes for handler messages; MSG_LOAD_LOCAL (0) is also reused as the id of the
     * delete option in showMenu.
     */
    private final int MSG_LOAD_LOCAL = 0;
    private final int MSG_REFRESH = 1;
    private final int MSG_OPEN_CHAT = 2;
    private final int MSG_OPEN_CHAT_OTHER = 3;
    private final int MSG_SHOW_REQUESTS = 4;

    /**
     * The signed-in user's id from UserSession, set in initData; package-private so
     * DeleteChatThread can pass it to ChatManager.deleteChat.
     */
    String userId = null;
    /**
     * Passed to ChatManager.getChatList and forwarded to the picker and search screens; stays 2
     * when the intent has no INTENT_KEY_MSG_TYPE extra.
     */
    private int msgType = 2;

    /**
     * The list being rendered; every load or change callback replaces it with a new list, and the
     * type-3 helpers and DeleteChatListener then edit it in place, so refreshList hands the
     * reference to the adapter again each time.
     */
    ArrayList<UserRelInfo> chatList = null;

    private ArrayList<UserRelInfo> requestList = null;
    private ChatListAdapter chatListAdapter = null;
    private MenuDialog menuDialog = null;
    private ChatHelper chatHelper = null;
    private ListView listView = null;
    private LinearLayout noMsgLayout = null;
    private RelativeLayout queryLayout = null;
    /**
     * Read from the intent and copied into MsgContentActivity's static field just before a chat is
     * opened.
     */
    private int familyMemberNum = 0;
    /**
     * When true, row lookups use requestList instead of chatList, and onResume calls loadRequests
     * instead of loadChatList.
     */
    private boolean showRequests = false;
    /**
     * DeleteChatListener sets this just before it starts DeleteChatThread, which reads it on its
     * own thread; it stays -1 until a deletion happens.
     */
    int deletedChatType = -1;
    /**
     * User id of the UserRelInfo passed in the intent; removeStaleGroupChat compares type-3 chats
     * against it, and it stays null when no such extra was given.
     */
    private String relUserId = null;
    /**
     * Holds either a SongInfo or a SongWork from the intent's songInfo extra; each use branches
     * with instanceof, and any other type yields no song extra and a null relation id and name.
     */
    private Object songInfo = null;
    private ShareSongDialog shareDialog = null;
    /**
     * Handler(Callback) binds to the looper of the thread building the activity, which is the main
     * thread, so messages posted from ChatManager callbacks are handled on the UI thread; the
     * callback returns false, so Handler.handleMessage also runs after it.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onHandlerMessage(msg);
            return false;
        }
    }).get());

    // 移除第一个不属于当前关联用户的类型为3的会话
    private void removeStaleGroupChat() {
        // Only the first mismatching type-3 entry is removed, both locally and from ChatManager,
        // and then the method returns. With a null relUserId nothing is removed. Example:
        // relUserId "b" with type-3 chats for "a" and "c" removes only "a".
        if (chatList != null && chatList.size() > 0) {
            try {
                for (int i = 0; i < chatList.size(); i++) {
                    UserRelInfo account = chatList.get(i);
                    if (account.getType() == 3) {
                        if (relUserId != null && !relUserId.equals(account.getUserId())) {
                            chatList.remove(i);
                            ChatManager.getInstance().removeChat(userId, account.getUserId());
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the pass silently; callers still go on to reorder and render.
                return;
            }
        }
    }

    /**
     * Asks for confirmation before deleting the chat with the given user id; DeleteChatListener
     * acts only when the dialog reports result 1.
     */
    private void showDeleteDialog(String str) {
        ConfirmDialog dialog = new ConfirmDialog(this, new DeleteChatListener(this, str));
        dialog.setButtonText(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
                HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getStringRes(R.string.msg_menu_del_chat));
        dialog.setMessage(AppUtils.getStringRes(R.string.mag_delete_check));
        dialog.show();
    }

    private void onHandlerMessage(Message message) {
        // The inherited destroyed flag drops messages that arrive after onDestroy, when the lists
        // may already have been cleared and set to null.
        if (destroyed)
            return;

        if (message == null)
            return;

        switch (message.what) {
            case MSG_LOAD_LOCAL:
                loadLocalChatList();
                break;
            case MSG_REFRESH:
                refreshList();
                break;
            case MSG_SHOW_REQUESTS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRequestList();
                    }
                });
                break;
            // MSG_OPEN_CHAT and MSG_OPEN_CHAT_OTHER carry the UserRelInfo in obj and differ only
            // in the open type passed on, 1 or 2.
            case MSG_OPEN_CHAT: {
                UserRelInfo account = (UserRelInfo) message.obj;
                if (account != null) {
                    openChat(account, 1);
                }
            }
            break;
            case MSG_OPEN_CHAT_OTHER: {
                UserRelInfo account = (UserRelInfo) message.obj;
                if (account != null) {
                    openChat(account, 2);
                }
            }
            break;
            default:
                break;
        }
    }

    private void initListView() {
        // Makes this activity the click, long-click and scroll listener and caches the layouts
        // that refreshList toggles.
        listView = (ListView) findViewById(R.id.lvMsg);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        noMsgLayout = (LinearLayout) findViewById(R.id.lvNoMsg);
        queryLayout = (RelativeLayout) findViewById(R.id.query_layout);
        queryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search bar opens ChatFindFriendActivity with the same message type.
                Intent intent = new Intent(ChatListActivity.this, ChatFindFriendActivity.class);
                intent.putExtra("INTENT_KEY_MSG_TYPE", msgType);
                startActivity(intent);
            }
        });
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(AppUtils.getStringRes(R.string.chat));

        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back button finishes, which also resets ChatManager's list state through the
                // finish override.
                finish();
            }
        });

        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (shareSong) { // 音乐分享 带着音乐信息 跳转到分享界面
                    Intent intent = new Intent(ChatListActivity.this, ChatFriendPickAcitivity.class);
                    intent.putExtra("INTENT_KEY_MSG_TYPE", msgType);
                    intent.putExtra("shareSong", true);
                    // The cast picks the matching putExtra overload; a songInfo of any other type
                    // is not sent.
                    if (songInfo instanceof SongInfo) {
                        intent.putExtra("songInfo", (SongInfo) songInfo);
                    } else if (songInfo instanceof SongWork) {
                        intent.putExtra("songInfo", (SongWork) songInfo);
                    }
                    startActivity(intent);
                } else {
                    // Outside sharing mode the add button opens the plain friend picker.
                    ChatFriendPickAcitivity.start4(ChatListActivity.this, msgType);
                }

            }
        });

        ImageView topRightIView = (ImageView) findViewById(R.id.topRightIView);
        topRightIView.setVisibility(View.VISIBLE);
        topRightIView.setImageResource(R.drawable.chat_add);
    }

    private void openChat(UserRelInfo userRelInfo, int openType) {
        // Chatting with oneself is refused with a toast, but the row's unread count is cleared in
        // both cases; familyMemberNum is pushed into MsgContentActivity's static field before it
        // starts.
        if (userRelInfo != null) {
            if (!userRelInfo.getUserId().equals(userId)) { // 如果不是自己
                MsgContentActivity.familyMemberNum = familyMemberNum;
                MsgContentActivity.start(ChatListActivity.this, userRelInfo, openType);
            } else {
                MessageHelper.showShortToast("您不能给自己发送消息");
            }
            ChatManager.getInstance().setUnreadCount(userId, userRelInfo.getUserId(), 0);
        }
    }

    private void loadRequests() {
    }

    private void releaseChatManager() {
        // Called from onDestroy: it stops the manager and clears every listener that onResume set,
        // so later callbacks no longer reach this activity. The list for the same user and type is
        // then requested again, and the result is discarded.
        ChatManager.getInstance().stop();
        ChatManager.getInstance().setChatListListener(null);
        ChatManager.getInstance().setUserInfoListener(null);
        ChatManager.getInstance().clear();
        ChatManager.getInstance().eventListener = null;
        ChatManager.getInstance().getChatList(userId, msgType);
    }

    // 把第一个类型为3的会话移到列表顶部
    private void moveGroupChatToTop() {
        // Example: types [1, 3, 2, 3] become [3, 1, 2, 3], because only the first type-3 entry
        // moves. Callers run this after removeStaleGroupChat, so a dropped chat is never promoted.
        if (chatList != null && chatList.size() > 0) {
            try {
                for (int i = 0; i < chatList.size(); i++) {
                    UserRelInfo account = chatList.get(i);
                    if (account.getType() == 3) {
                        chatList.remove(i);
                        chatList.add(0, account);
                        return;
                    }
                }
            } catch (Exception e) {
                return;
            }
        }

    }

    private void registerNetWorkReceiver() {
        // Delivers connectivity broadcasts to onNetWorkChanged; this registration is paired with
        // the unregisterReceiver call in onDestroy.
        netWorkStateReceiver = new NetWorkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
        netWorkStateReceiver.setListener(this);
    }

    /**
     * 刷新界面列表
     */
    final void refreshList() {
        // Package-private because DeleteChatListener calls it after removing a row. A non-empty
        // list shows the list and the search bar; the adapter is built once and is later given the
        // current list reference. A null or empty list shows the empty view instead. Unread counts
        // are refreshed either way.
        if (chatList != null && chatList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            queryLayout.setVisibility(View.VISIBLE);
            noMsgLayout.setVisibility(View.GONE);
            if (chatListAdapter == null) {
                chatListAdapter = new ChatListAdapter(this, chatList, listView, this);
                listView.setAdapter(chatListAdapter);
            } else {
                chatListAdapter.setList(chatList);
                chatListAdapter.notifyDataSetChanged();
            }
        } else {
            listView.setVisibility(View.GONE);
            queryLayout.setVisibility(View.GONE);
            noMsgLayout.setVisibility(View.VISIBLE);
            initEmptyView();
        }

        UnreadCountManager.getInstance().refresh();
    }

    private void initEmptyView() {
        // Runs on every empty refresh; the start button opens the friend picker just as the plain
        // add button does.
        TextView contentTextView = (TextView) findViewById(R.id.contentTextView);
        Button startBtn = (Button) findViewById(R.id.startBtn);

        contentTextView.setText(AppUtils.getStringRes(R.string.no_chat_str));
        startBtn.setText(AppUtils.getStringRes(R.string.start_chat));
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatFriendPickAcitivity.start4(ChatListActivity.this, msgType);
            }
        });
    }

    private void showRequestList() {
        // Points the adapter at requestList and leaves chatList untouched; the data is not swapped
        // if the adapter does not exist yet.
        listView.setVisibility(View.VISIBLE);
        if (chatListAdapter != null) {
            chatListAdapter.setList(requestList);
            chatListAdapter.notifyDataSetChanged();
        }
    }

    private void showMenu(final UserRelInfo userRelInfo) {
        // The dialog and its single delete option are built only once, but the click listener is
        // replaced on every call so it captures the row that was just long-pressed; the option id
        // is 0, the value of MSG_LOAD_LOCAL.
        if (menuDialog == null) {
            menuDialog = new MenuDialog(this, null);
            ArrayList<MenuOption> menuList = new ArrayList<MenuOption>();
            menuList.add(new MenuOption(MSG_LOAD_LOCAL, AppUtils.getStringRes(R.string.MSA_del)));
            menuDialog.setMenuList(menuList);
        }
        menuDialog.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int which) {
                if (which == MSG_LOAD_LOCAL) {
                    showDeleteDialog(userRelInfo.getUserId());
                }
            }
        });
        menuDialog.show();
    }

    public static void start(Activity context, int messageEvent, UserRelInfo userRelInfo, int i) {
        // initData reads these extras back: the message type, the related user to add as a chat,
        // and the family member count.
        Intent intent = new Intent(context, ChatListActivity.class);
        intent.putExtra("INTENT_KEY_MSG_TYPE", messageEvent);
        intent.putExtra("userRelInfo", userRelInfo);
        intent.putExtra("familyMemberNum", i);
        context.startActivity(intent);
    }

    private void loadChatList() {
        // If ChatManager has not loaded yet, the load runs off the main thread; its completion
        // arrives through onChatListLoaded, which posts MSG_LOAD_LOCAL so that loadLocalChatList
        // runs on the handler's thread.
        if (ChatManager.getInstance().isLoaded()) {
            loadLocalChatList();
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    ChatManager.getInstance().loadChatList(userId);
                }
            }.start();
        }
    }

    private void loadLocalChatList() {
        // Order matters: the stale type-3 chat is dropped before the first remaining type-3 chat
        // moves to the top, and only then is the list rendered.
        chatList = ChatManager.getInstance().getChatList(userId, msgType);
        removeStaleGroupChat();
        moveGroupChatToTop();
        refreshList();
    }

    private void initData() {
        ImageLoader2.with(this);
        // userId must be set before ChatManager.addChat here and before any list load in onResume.
        userId = UserSession.getInstance().getUserId();
        msgType = getIntent().getIntExtra("INTENT_KEY_MSG_TYPE", msgType);
        shareSong = getIntent().getBooleanExtra("shareSong", false);
        songInfo = getIntent().getSerializableExtra("songInfo");
        familyMemberNum = getIntent().getIntExtra("familyMemberNum", 0);

        UserRelInfo userRelInfo = (UserRelInfo) getIntent().getSerializableExtra("userRelInfo");
        // The intent's related user is added to ChatManager under the signed-in user before
        // onResume loads the list.
        if (userRelInfo != null) {
            relUserId = userRelInfo.getUserId();
            ChatManager.getInstance().addChat(userId, userRelInfo.getUserId(), userRelInfo);
        }

        // These view lookups need the layout that onCreate sets before it calls initData.
        initListView();
        initTitleBar();
    }

    @Override
    public void onShareFinished() {
        // The screen closes only if a share dialog was opened from it.
        if (shareDialog != null) {
            shareDialog.dismiss();
            finish();
        }
    }

    @Override
    public void onShareConfirm(String name, UserRelInfo userRelInfo, String url) {
        // songInfo is passed through unconverted, whether it is a SongInfo or a SongWork.
        if (shareDialog != null) {
            shareDialog.dismiss();
            ChatManager.getInstance().shareSong(this, name, userRelInfo, songInfo, url);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish resets ChatManager's list state to 0, whether it comes from the back
        // button, a finished share or any other caller.
        ChatManager.getInstance().setChatListState(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list_layout);
        initData();
        registerNetWorkReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ChatManager listeners are detached before the lists below are cleared and set to null.
        releaseChatManager();
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
        ImageLoader2.with(this).clear();
        if (chatListAdapter != null) {
            chatListAdapter.release();
        }
        if (chatList != null) {
            chatList.clear();
            chatList = null;
        }
        if (requestList != null) {
            requestList.clear();
            requestList = null;
        }
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    // 普通消息进入聊天界面，分享歌曲时弹出分享对话框
    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong) {
        // In sharing mode the tapped row's user goes to ShareSongDialog with the song's relation
        // id and name, and the dialog is shown only for a non-null row.
        if (shareSong) {
            if (songInfo == null) {
                MessageHelper.showShortToast("歌曲信息获取失败");
            } else {
                //弹出对话框
                shareDialog = new ShareSongDialog(this, this);
                UserRelInfo account = null;
                if (showRequests) {
                    account = requestList.get(position);
                } else {
                    account = chatList.get(position);
                }
                String mRelId = null;
                String mRelName = null;
                if (songInfo instanceof SongInfo) {
                    mRelId = ((SongInfo) songInfo).getRelId();
                    mRelName = ((SongInfo) songInfo).getRelName();
                } else if (songInfo instanceof SongWork) {
                    mRelId = ((SongWork) songInfo).getRelId();
                    mRelName = ((SongWork) songInfo).getRelName();
                }
                if (account != null) {
                    shareDialog.setShareData(mRelId, mRelName, account);
                    shareDialog.show();
                }
            }
        } else {
            UserRelInfo account = null;
            if (showRequests) {
                account = requestList.get(position);
            } else {
                account = chatList.get(position);
            }

            if (account != null) {
                // A plain row tap opens the chat with open type 3.
                openChat(account, 3);
            }

            // Unread counts are refreshed off the main thread after openChat has already zeroed
            // this row's count.
            new Thread() {
                @Override
                public void run() {
                    UnreadCountManager.getInstance().refresh();
                }
            }.start();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Type-3 rows get no delete menu; returning false lets the long press fall through, while
        // true consumes it.
        if (chatList.get(arg2).getType() != 3) {
            showMenu(chatList.get(arg2));
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on every resume because releaseChatManager clears them,
        // and the list is reloaded so it is current whenever the screen returns.
        ChatManager.getInstance().resume();
        ChatManager.getInstance().setChatListListener(this);
        ChatManager.getInstance().setUserInfoListener(this);
        ChatManager.getInstance().eventListener = this;

        if (showRequests) {
            loadRequests();
        } else {
            loadChatList();
        }
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {

    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
        // The adapter receives each change of scroll state.
        if (chatListAdapter != null) {
            chatListAdapter.setScrollState(paramInt);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // ChatManager is stopped only when the whole app has left the foreground, so moving to
        // another screen of the app keeps it running; onResume resumes it.
        if (!AppUtils.isAppInForeground(this)) {
            ChatManager.getInstance().stop();
        }
    }

    @Override
    public void onUserClick(String reqUserId) {
        UserSpaceInfoActivity.start(this, reqUserId);
    }

    @Override
    public void onChatListLoaded() {
        // ChatManager calls this after a load; posting MSG_LOAD_LOCAL moves the fetch and render
        // onto the handler's thread.
        handler.sendEmptyMessage(MSG_LOAD_LOCAL);
    }

    @Override
    public void onShareResult(boolean success, String errorMsg) {
        // A successful share turns sharing mode off, so later row taps open chats; on failure the
        // given message is shown.
        if (success) {
            shareSong = false;
        } else {
            MessageHelper.showShortToast(errorMsg);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onChatListChanged() {
        // Fetches and reorders the list on the calling thread, then posts MSG_REFRESH so that
        // rendering happens on the handler's thread.
        chatList = ChatManager.getInstance().getChatList(userId, msgType);
        removeStaleGroupChat();
        moveGroupChatToTop();
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void onNetWorkChanged(boolean isUpdate) {
        // Reconnects only when the receiver reports isUpdate as true.
        if (isUpdate) {
            ChatManager.getInstance().reconnect();
        }
    }

}
