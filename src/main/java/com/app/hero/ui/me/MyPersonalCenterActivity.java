package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.market.MyMailBoxActivity;

/**
 * The user's personal center, opened from the "me" page whose badge counts its new messages: the
 * mailbox of the user's messages and gifts.
 */
public class MyPersonalCenterActivity extends MyMailBoxActivity {

    /** newMsgCount is the badge count the "me" page showed, handed on as the "newMsgCount" extra. */
    public static void start(Activity activity, int newMsgCount) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyPersonalCenterActivity.class);
        intent.putExtra("newMsgCount", newMsgCount);
        activity.startActivity(intent);
    }
}
