package com.app.hero.ui.onlineplay;

import android.app.NotificationManager;
import android.content.Context;

import com.app.hero.ui.context.HeroApplication;

/**
 * Owns the online player's now-playing notification; release takes it down when the app exits.
 */
public class OnlinePlayerInfoNotifyReceiver {

    public static final int NOTIFICATION_ID = 0x4f50;

    public static void release() {
        HeroApplication app = HeroApplication.getInstance();
        if (app == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }
}
