/*
 * Shows the scoreboard's selected users as a dialog list, with an OK button and a button that
 * opens the user chooser. It turns ScoreboardManager's comma-separated token into names through
 * LiveManager, and close() dismisses and forgets the dialog.
 */
package scoreboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.gift2.UserInfo;
import app.live.LiveManager;

/**
 * The room's KTV scoreboard: the users it scores, by name, with the way into choosing them.
 */
public class ScoreboardDialog {

    /** The screen that picks the scored users, started by name (it is built on its own). */
    private static final String CHOOSE_USER_ACTIVITY = "com.app.hero.ui.live.kt.scoreboard.KtvScoreboardChooseUserActivity";

    private final Activity activity;
    private AlertDialog dialog;

    public ScoreboardDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        // Drops any dialog still held so that repeated show() calls do not stack dialogs.
        close();
        ArrayList<String> names = new ArrayList<>();
        String token = ScoreboardManager.getInstance().getToken();
        // An empty token would split into one empty id, so it is skipped and the list stays empty.
        if (!token.isEmpty()) {
            for (String userId : token.split(",")) {
                UserInfo user = LiveManager.getInstance().findUser(userId, null);
                // An unknown user or a missing nickname falls back to the id: for token "12,34"
                // with only 12 found, the list shows 12's nickname, then "34".
                names.add(user != null && user.getNickname() != null ? user.getNickname() : userId);
            }
        }
        dialog = new AlertDialog.Builder(activity)
                .setItems(names.toArray(new String[0]), null)
                .setPositiveButton(R.string.dia_ok_str, null)
                .setNeutralButton(R.string.live_room_scoreboard_choose_user, (d, which) ->
                        activity.startActivity(new Intent().setClassName(activity, CHOOSE_USER_ACTIVITY)))
                .show();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
