/*
 * Shows one conversation as plain text lines in a ListView and sends new text messages. The static
 * start overloads turn a chat entry, a picker line or a pushed message into the same four intent
 * extras through open. onCreate builds the screen, registers this activity with ChatMsgStore as
 * the current chat and message listener, and loads the history on a worker thread.
 * onMessagesReceived appends the peer's new lines as they arrive. lines and shownIds are shared by
 * the history load, the live messages and sending, so a message that arrives live and also appears
 * in the history is shown only once.
 */
package com.app.hero.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import app.api.ChatManager;
import app.chat.ChatMsgStore;
import message.ChatMessage2;
import app.chat.model.ChatResult;
import app.chorus.download.UserSession;
import app.util.MessageHelper;
import model.ChatMessage;
import model.UserRelInfo;

import com.app.hero.ui.context.BaseActivity;

/**
 * A private conversation with one user (or a family's group chat): the messages exchanged with the
 * peer, newest last, and a box to send text. Opened from the chat list, the friend picker and the
 * friend search.
 */
public class MsgContentActivity extends BaseActivity implements ChatMsgStore.MessageListener {
    /** Members of the family whose group chat opens next; the header shows it. */
    public static int familyMemberNum = 0;
    /** The server allows sending pictures in chats. */
    public static boolean saEnabled = false;
    /** Tapping a picture opens every picture of the chat, not only the tapped one. */
    public static boolean browseAllImages = false;

    /**
     * Keys shared by open and onCreate, so both sides must use the same names.
     */
    private static final String EXTRA_PEER_ID = "peerId";
    private static final String EXTRA_PEER_NAME = "peerName";
    private static final String EXTRA_CHAT_TYPE = "chatType";
    private static final String EXTRA_OPEN_TYPE = "openType";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Backing list of the adapter, in display order; each entry is "name: text", or "我: text" for
     * the user's own messages.
     */
    private final ArrayList<String> lines = new ArrayList<>();
    /** Ids of the received messages shown. */
    private final HashSet<String> shownIds = new HashSet<>();
    private ArrayAdapter<String> adapter;
    /**
     * The signed-in user, used to tell the user's own messages from the peer's in the history.
     */
    private String selfId;
    private String peerId;
    private int chatType;

    /** openType: 1 and 2 from a pushed message, 3 from the chat list, 4 from a picker or search. */
    public static void start(Activity activity, UserRelInfo chat, int openType) {
        if (chat != null) {
            open(activity, chat.getUserId(), chat.getUserName(), chat.getType(), openType);
        }
    }

    /** A line the friend picker built: it carries the picked friend's nickname as its share type. */
    public static void start(Activity activity, ChatMessage chat, int openType) {
        if (chat != null) {
            open(activity, chat.getReceiverUid(), chat.getShareType(), chat.getChatType(), openType);
        }
    }

    public static void start(Activity activity, ChatMessage2 chat, int openType) {
        if (chat != null) {
            // A pushed message always opens as chat type 1.
            open(activity, chat.getUserId(), chat.getUserName(), 1, openType);
        }
    }

    private static void open(Activity activity, String peerId, String peerName, int chatType, int openType) {
        Intent intent = new Intent(activity, MsgContentActivity.class);
        intent.putExtra(EXTRA_PEER_ID, peerId);
        intent.putExtra(EXTRA_PEER_NAME, peerName);
        intent.putExtra(EXTRA_CHAT_TYPE, chatType);
        intent.putExtra(EXTRA_OPEN_TYPE, openType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfId = UserSession.getInstance().getUserId();
        peerId = getIntent().getStringExtra(EXTRA_PEER_ID);
        // A missing chat type defaults to 1.
        chatType = getIntent().getIntExtra(EXTRA_CHAT_TYPE, 1);
        if (peerId == null) {
            finish();
            return;
        }
        String peerName = getIntent().getStringExtra(EXTRA_PEER_NAME);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        String name = peerName != null ? peerName : peerId;
        // Family group chats (type 3) show the member count after the name when familyMemberNum is
        // positive: a name "A" with 12 members reads "A(12)".
        title.setText(chatType == 3 && familyMemberNum > 0 ? name + "(" + familyMemberNum + ")" : name);
        root.addView(title);

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        list.setAdapter(adapter);
        // New rows stack from the bottom so the latest message sits next to the input bar.
        list.setStackFromBottom(true);
        // Height 0 with weight 1 lets the list take all the space the title and the input bar
        // leave.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        final EditText input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Blank input is ignored; the box is cleared at once, but the text joins the list only
            // after the server accepts it.
            if (text.length() > 0) {
                input.setText("");
                send(text);
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);

        // Marks this peer as the open chat and routes incoming messages here; onDestroy undoes
        // both only if they still point at this screen.
        ChatMsgStore.getInstance().setChatId(peerId);
        ChatMsgStore.getInstance().setMessageListener(this);
        ChatMsgStore.getInstance().cancelNotification(this);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another chat screen may have taken over the store since, and its chat id and listener
        // are then left in place.
        if (peerId != null && peerId.equals(ChatMsgStore.getInstance().getChatId())) {
            ChatMsgStore.getInstance().setChatId(null);
        }
        if (ChatMsgStore.getInstance().getMessageListener() == this) {
            ChatMsgStore.getInstance().setMessageListener(null);
        }
    }

    // A message the long poll brought: the peer's lines join the chat.
    @Override
    public void onMessagesReceived(ArrayList<ChatMessage> messages) {
        if (isFinishing()) {
            return;
        }
        for (ChatMessage message : messages) {
            // Only messages sent by this peer count, and shownIds.add returns false for an id
            // already shown, so a repeat delivery adds no line.
            if (peerId.equals(message.getSenderId()) && shownIds.add(message.getId())) {
                lines.add(line(message, peerId));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static String line(ChatMessage message, String other) {
        // Falls back to the given id when the message has no nickname.
        return (message.getNickName() != null ? message.getNickName() : other) + ": " + message.getText();
    }

    // The messages exchanged with the peer, as the server lists them.
    private void loadMessages() {
        new Thread(() -> {
            ArrayList<String> found = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            boolean loaded = false;
            try {
                // Keeps only messages whose other side is this peer: the receiver for the user's
                // own messages, the sender otherwise.
                ArrayList<ChatMessage> messages = ChatManager.getInstance().getChatMsgList(selfId, "0");
                if (messages != null) {
                    for (ChatMessage message : messages) {
                        // With no signed-in id, every message is treated as received.
                        boolean mine = selfId != null && selfId.equals(message.getSenderId());
                        String other = mine ? message.recUserId : message.getSenderId();
                        if (peerId.equals(other)) {
                            found.add(mine ? "我: " + message.getText() : line(message, other));
                            ids.add(message.getId());
                        }
                    }
                }
                // Set only when the request finished without an exception; otherwise the lists
                // stay empty and a failure toast follows.
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean failed = !loaded;
            mainHandler.post(() -> {
                if (!isFinishing()) {
                    if (failed) {
                        MessageHelper.showFailToast("加载失败");
                    }
                    // History lines come first, skipping ids already shown live, followed by the
                    // lines already on screen: with history [a, b] and b already shown live, the
                    // result is [a, b].
                    ArrayList<String> merged = new ArrayList<>();
                    for (int i = 0; i < found.size(); i++) {
                        if (!shownIds.contains(ids.get(i))) {
                            merged.add(found.get(i));
                        }
                    }
                    merged.addAll(lines);
                    lines.clear();
                    lines.addAll(merged);
                    // All loaded ids are recorded so that a later live delivery of them is
                    // skipped.
                    shownIds.addAll(ids);
                    adapter.notifyDataSetChanged();
                }
            });
        }).start();
    }

    private void send(final String text) {
        new Thread(() -> {
            boolean ok = false;
            try {
                ChatMessage message = new ChatMessage();
                message.setUserId(selfId);
                // Sent as type 1 with the text as content; the send counts as done only when the
                // result code is 0.
                message.setType(1);
                message.setContent(text);
                ChatResult result = ChatManager.getInstance().sendChatMsg(message, peerId);
                ok = result != null && result.getCode() == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean sent = ok;
            mainHandler.post(() -> {
                if (isFinishing()) {
                    return;
                }
                if (sent) {
                    // The user's own line is added locally after success, since the history is not
                    // reloaded.
                    lines.add("我: " + text);
                    adapter.notifyDataSetChanged();
                } else {
                    MessageHelper.showFailToast("发送失败");
                }
            });
        }).start();
    }
}
