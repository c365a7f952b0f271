package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import app.live.LiveManager;

/**
 * The chorus singers of one queued song with the room's chorus notice: the link-mic screen, with
 * joining and leaving going through the chorus requests.
 */
public class LiveChorusChooseActivity extends LiveLinkMicrophoneChooseActivity {

    public static void start(Activity activity, int mode, String info, long songId, ArrayList<String> users, String data) {
        activity.startActivity(buildIntent(new Intent(activity, LiveChorusChooseActivity.class), mode, info, songId, users, data));
    }

    @Override
    protected void join() {
        LiveManager.getInstance().requestChorus(songId);
    }

    @Override
    protected void leave() {
        LiveManager.getInstance().exitChorus(songId, currentUserId, false);
    }

    @Override
    protected void removeUser(String userId) {
        LiveManager.getInstance().exitChorus(songId, userId, true);
    }
}
