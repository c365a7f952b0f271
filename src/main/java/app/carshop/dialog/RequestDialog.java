/*
 * The card's host, listener, user-info callback and user data live in plain fields set before the
 * card is shown, and several setters and show overloads are aliases for the same assignments.
 * onCreateDialog builds the layout from those fields when the fragment manager creates the dialog.
 * Each button reads the fields when it is tapped. release dismisses the card and drops its host
 * and listener.
 */
package app.carshop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.gift2.UserInfo;
import app.live.LiveManager;
import profile.UserInfoCallback;

/**
 * A room user's card: the user's name, with actions to send the user a gift, chat with the user
 * privately or mention the user, each handed to the {@link RequestListener}.
 */
public class RequestDialog extends DialogFragment {
    /**
     * The fragment tag show uses when adding the card to the fragment manager.
     */
    private static final String TAG = "RequestDialog";

    /**
     * show uses this only when it is a FragmentActivity, so a plain Context set through setContext
     * never shows the card.
     */
    private Context host;
    private RequestListener listener;
    private UserInfoCallback userInfoCallback;
    private String avatarUrl;
    private String userId;
    private String userName;
    private String roomId;
    /**
     * Passed unchanged to onSendGift.
     */
    private long songId;

    /**
     * setActivity, setHostActivity, attach, setContext and setCallback all just replace host, so
     * the last one called wins.
     */
    public void setActivity(Activity activity) {
        this.host = activity;
    }

    public void setHostActivity(Activity activity) {
        this.host = activity;
    }

    public void attach(Activity activity) {
        this.host = activity;
    }

    public void setContext(Context context) {
        this.host = context;
    }

    /** The activity the card is shown over (LiveMainActivity passes itself). */
    public void setCallback(Activity activity) {
        this.host = activity;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Told the card's user (id, avatar, name) when the name is tapped. A callback that is an
     * activity also hosts the card when no host activity was set.
     */
    public void setUserInfoCallback(UserInfoCallback callback) {
        this.userInfoCallback = callback;
        // Fills host only when none is set yet, so an earlier host is kept; a host set later
        // replaces this one.
        if (host == null && callback instanceof Activity) {
            host = (Activity) callback;
        }
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * setUserData, setRequestData, setUserInfo and show with arguments all end here, each with its
     * own parameter order: setRequestData takes roomId before userName, and setUserInfo puts
     * userName first.
     */
    public void setData(String avatarUrl, String userId, String userName, String roomId, long songId) {
        this.avatarUrl = avatarUrl;
        this.userId = userId;
        this.userName = userName;
        this.roomId = roomId;
        this.songId = songId;
    }

    public void setUserData(String avatarUrl, String userId, String userName, String roomId, long songId) {
        setData(avatarUrl, userId, userName, roomId, songId);
    }

    public void setRequestData(String avatarUrl, String userId, String roomId, String userName, long songId) {
        setData(avatarUrl, userId, userName, roomId, songId);
    }

    public void setUserInfo(String userName, String userId, String avatarUrl, String roomId, long songId) {
        setData(avatarUrl, userId, userName, roomId, songId);
    }

    private String displayName() {
        // Falls back to the id when the name is null or empty, so userName "" with userId "42"
        // shows "42".
        return userName != null && !userName.isEmpty() ? userName : userId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels; at density 2.0 that is 32px on each side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        layout.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(context);
        name.setText(displayName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        name.setGravity(Gravity.CENTER);
        name.setOnClickListener(v -> {
            if (userInfoCallback != null) {
                // Null fields become empty strings, so the callback never receives null.
                userInfoCallback.onUserInfo(userId != null ? userId : "", avatarUrl != null ? avatarUrl : "", userName != null ? userName : "");
            }
        });
        layout.addView(name);
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER);
        // The lambdas read the fields when tapped, not when built, so they send the values set
        // most recently.
        addAction(actions, "Gift", () -> listener.onSendGift(userId, userName, songId));
        addAction(actions, "Chat", () -> {
            // Prefers the room's own record of the user from LiveManager. When there is none, or
            // no id, a UserInfo is built from the card's id, name and avatar.
            UserInfo info = userId != null ? LiveManager.getInstance().findUser(userId) : null;
            if (info == null) {
                info = new UserInfo(userId, userName);
                info.setAvatarUrl(avatarUrl);
            }
            listener.onPrivateChat(info, userName);
        });
        addAction(actions, "@", () -> listener.onTagUser(userName));
        layout.addView(actions);
        return new AlertDialog.Builder(context).setView(layout).create();
    }

    private void addAction(LinearLayout actions, String label, Runnable action) {
        Button button = new Button(actions.getContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            // The action runs only when a listener is set, but the card is dismissed either way;
            // dismissAllowingStateLoss lets it close even after the activity has saved its state.
            if (listener != null) action.run();
            dismissAllowingStateLoss();
        });
        // Zero width with weight 1 gives the three buttons equal shares of the row.
        actions.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Shows the card over the host activity set before. */
    public void show() {
        // Shows the card only over a FragmentActivity that is not finishing, and skips when this
        // fragment is already added.
        if (host instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) host;
            if (!activity.isFinishing() && !isAdded()) show(activity.getSupportFragmentManager(), TAG);
        }
    }

    /** Sets the user the card is for, as setUserInfo; display() then shows it. */
    public void show(String userName, String userId, String avatarUrl, String roomId, long songId) {
        setUserInfo(userName, userId, avatarUrl, roomId, songId);
    }

    public void showDialog() {
        show();
    }

    public void display() {
        show();
    }

    public void release() {
        // Dismisses only when added, then drops host and listener; show needs a new host set
        // before it can show the card again.
        if (isAdded()) dismissAllowingStateLoss();
        host = null;
        listener = null;
    }
}
