/*
 * Reads the mode, song id, user ids and notice from the intent. Each user is listed by nickname
 * from LiveManager, or by id when no nickname is known, and one button's meaning is fixed when the
 * screen is built. join, leave and removeUser are protected hooks that send the link-mic requests.
 * LiveChorusChooseActivity reuses the whole screen and buildIntent and overrides only those three
 * to send chorus requests. Every action closes the screen right after its request.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.BaseActivity;

import java.util.ArrayList;

import app.chorus.download.UserSession;
import app.gift2.UserInfo;
import app.live.LiveManager;

/**
 * The users on the link mic of one queued song, with the room's link-mic notice. Mode 1 opens it
 * from the room's song list, 2 for the current user's own song, 3 for another user's song. The
 * current user joins or leaves with the button; on their own song (mode 2) a tap on a user takes
 * that user off.
 */
public class LiveLinkMicrophoneChooseActivity extends BaseActivity {

    /**
     * Protected so the chorus subclass can use them in its request overrides.
     */
    protected int mode;
    protected long songId;
    protected ArrayList<String> users;
    protected String data;
    protected String currentUserId;

    public static void start(Activity activity, int mode, String info, long songId, ArrayList<String> users, String data) {
        activity.startActivity(buildIntent(new Intent(activity, LiveLinkMicrophoneChooseActivity.class), mode, info, songId, users, data));
    }

    /**
     * Shared with the subclass, which passes an intent aimed at itself; the extra names here must
     * match what onCreate reads.
     */
    protected static Intent buildIntent(Intent intent, int mode, String info, long songId, ArrayList<String> users, String data) {
        intent.putExtra("mode", mode);
        intent.putExtra("info", info);
        intent.putExtra("songId", songId);
        intent.putExtra("users", users);
        intent.putExtra("data", data);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 1);
        songId = intent.getLongExtra("songId", 0);
        users = (ArrayList<String>) intent.getSerializableExtra("users");
        // Without a user list the screen shows no rows, and the button offers joining.
        if (users == null) {
            users = new ArrayList<>();
        }
        data = intent.getStringExtra("data");
        currentUserId = UserSession.getInstance().getUserId();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView infoView = new TextView(this);
        infoView.setText(intent.getStringExtra("info"));
        root.addView(infoView);
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button action = new Button(this);
        root.addView(action);
        setContentView(root);

        // Built in the same order as users, so a tap at position n maps back to users.get(n).
        ArrayList<String> names = new ArrayList<>();
        for (String userId : users) {
            UserInfo user = LiveManager.getInstance().findUser(userId);
            names.add(user != null && user.getNickName() != null ? user.getNickName() : userId);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        if (mode == 2) {
            listView.setOnItemClickListener((parent, view, position, id) -> {
                String userId = users.get(position);
                // The owner's own row does nothing; leaving goes through the button.
                if (!userId.equals(currentUserId)) {
                    removeUser(userId);
                    finish();
                }
            });
        }

        // Decided once from the handed-in ids; with no signed-in user id, the button always joins.
        boolean joined = currentUserId != null && users.contains(currentUserId);
        action.setText(joined ? "退出" : "加入");
        action.setOnClickListener(v -> {
            if (joined) {
                leave();
            } else {
                join();
            }
            finish();
        });
    }

    protected void join() {
        LiveManager.getInstance().requestLinkMic(String.valueOf(songId));
    }

    protected void leave() {
        LiveManager.getInstance().exitLinkMic(songId, currentUserId, false);
    }

    /** The song's owner takes another user off. */
    protected void removeUser(String userId) {
        LiveManager.getInstance().exitLinkMic(songId, userId, true);
    }
}
