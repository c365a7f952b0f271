/*
 * Posts a one-shot reminder notification from the extras of each start and stops at once.
 * onStartCommand reads content, title, jumpUrl and id, and posts nothing when content is missing
 * or blank. showReminder builds the notice on the "system_info" channel and, when jumpUrl is not
 * blank, adds a tap action that opens WebViewOfBrowseActivity with that url.
 */
package com.app.hero.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.app.hero.ui.webview.WebViewOfBrowseActivity;

/**
 * Started by the daily sign-in alarms: posts the reminder (extras title, content, jumpUrl, id),
 * which opens the sign-in page when tapped.
 */
public class SignReminderService extends Service {

	private static final String CHANNEL_ID = "system_info";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String content = intent.getStringExtra("content");
			if (content != null && content.trim().length() > 0) {
				showReminder(intent.getStringExtra("title"), content, intent.getStringExtra("jumpUrl"),
						intent.getIntExtra("id", 0));
			}
		}
		// Stops for this startId whether or not anything was posted, since all the work here is
		// synchronous.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void showReminder(String title, String content, String jumpUrl, int id) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// API 26+ requires the channel to exist before the builder can use it.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "系统消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Falls back to a system reminder icon when the app info has no icon resource (0).
		builder.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (jumpUrl != null && jumpUrl.trim().length() > 0) {
			Intent open = new Intent(this, WebViewOfBrowseActivity.class);
			open.putExtra("key_url", jumpUrl.trim());
			open.putExtra("key_ui_type", 0);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// id as request code, with FLAG_UPDATE_CURRENT, gives each reminder id its own
			// PendingIntent and refreshes its url when an id is reused.
			builder.setContentIntent(PendingIntent.getActivity(this, id, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// Tag plus id: posting again with the same id replaces that reminder, while different ids
		// appear side by side.
		nm.notify("sign_reminder", id, builder.build());
	}
}
