package com.app.hero.ui.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.api.ServerApi;
import app.chorus.download.UserSession;
import app.util.MessageHelper;

/**
 * The input bar under a status: a reply to a comment (type 1), a comment on the status (type 2)
 * or a repost (type 3). Sending goes to the server off the main thread; on success the bar hides
 * and the listener refreshes its lists.
 */
public class EditLayoutView extends LinearLayout {

    public interface InputListener {
        /** Something was posted; the lists should load again shortly. */
        void scheduleDelayedRefresh();
    }

    private static final int TYPE_REPLY = 1;
    private static final int TYPE_COMMENT = 2;
    private static final int TYPE_REPOST = 3;

    private final EditText input;
    private final Button send;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String targetId;
    private int type;
    private InputListener listener;

    public EditLayoutView(Context context) {
        this(context, null);
    }

    public EditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        send = new Button(context);
        send.setText("发送");
        addView(send);
        send.setOnClickListener(v -> submit());
        setVisibility(GONE);
    }

    /**
     * Opens the bar for a comment: type 1 answers the comment targetId by name, type 2 comments on
     * the status statusId.
     */
    public void showCommentInput(String statusId, int type, String targetId, String name, String content,
                                 InputListener listener) {
        if (this.type == TYPE_REPOST) {
            input.setText("");
        }
        this.type = type;
        this.targetId = type == TYPE_REPLY ? targetId : statusId;
        this.listener = listener;
        input.setHint(type == TYPE_REPLY && name != null ? "回复 " + name : "评论");
        open();
    }

    /** Opens the bar to repost statusId, quoting name's content when quote is set. */
    public void showRepostInput(String statusId, int type, String name, String content, boolean quote,
                                InputListener listener) {
        this.type = TYPE_REPOST;
        this.targetId = statusId;
        this.listener = listener;
        input.setHint("转发");
        input.setText(quote && name != null && content != null ? "//@" + name + ":" + content : "");
        open();
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        setVisibility(GONE);
    }

    /** The screen is going away: no reply of a pending send reaches the listener. */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void open() {
        setVisibility(VISIBLE);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void submit() {
        final String text = input.getText().toString().trim();
        if (text.length() == 0 && type != TYPE_REPOST) {
            return;
        }
        final String userId = UserSession.getInstance().getUserId();
        final String target = targetId;
        final int kind = type;
        send.setEnabled(false);
        new Thread(() -> {
            String result = null;
            try {
                if (kind == TYPE_REPLY) {
                    result = ServerApi.getInstance().addReply(userId, target, text);
                } else if (kind == TYPE_COMMENT) {
                    result = ServerApi.getInstance().addComment(userId, target, text);
                } else {
                    result = ServerApi.getInstance().addRepost(userId, target, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean ok = "0".equals(result);
            final String message = result;
            mainHandler.post(() -> {
                send.setEnabled(true);
                if (ok) {
                    input.setText("");
                    hideInput();
                    if (listener != null) {
                        listener.scheduleDelayedRefresh();
                    }
                } else {
                    MessageHelper.showFailToast(message != null && message.length() > 0 ? message : "发送失败");
                }
            });
        }).start();
    }
}
