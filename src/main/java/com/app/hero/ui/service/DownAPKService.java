/*
 * Downloads an update package on a worker thread, reports its state through one replaced
 * notification, and hands the file to the platform PackageInstaller. start packs the title, url
 * and parameters into the intent that onStartCommand receives. onStartCommand joins them with
 * buildUrl, marks the service busy and starts the thread, which downloads into the cache dir and
 * then calls install. install streams the file into an installer session and commits it with a
 * PendingIntent aimed back at this service, so the installer's status arrives as another
 * onStartCommand call carrying EXTRA_STATUS. The volatile downloading flag, shared by the main
 * thread and the worker, decides whether new starts are ignored and whether a status callback
 * stops the service.
 */
package com.app.hero.ui.service;

import app.network.HttpClientUtil;
import app.util.Logger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.IBinder;

import com.app.hero.ui.context.HeroApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a new version of the app in the background, shows the progress as a notification and
 * hands the finished package to the system installer.
 */
public class DownAPKService extends Service {

	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_PARAM = "param";
	private static final String CHANNEL_ID = "system_info";
	/**
	 * Every notifyState call posts under this one id, so the downloading, done and failure notices
	 * replace each other instead of stacking.
	 */
	private static final int NOTIFY_ID = 0x41504b;

	/**
	 * Written by the worker thread and read in onStartCommand on the main thread, hence volatile.
	 * It is true from just before the thread starts until the thread has finished, install
	 * included.
	 */
	private volatile boolean downloading = false;

	/**
	 * Starts downloading url, with the update's download parameters appended to its query.
	 */
	public static void start(String title, String url, String downloadParam) {
		// Uses the application context, so callers need no Activity, and setPackage pins the
		// intent to this app.
		HeroApplication app = HeroApplication.getInstance();
		Intent intent = new Intent(app, DownAPKService.class);
		intent.setPackage(app.getPackageName());
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_PARAM, downloadParam);
		app.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The installer reports back here; it asks the user to confirm before installing.
		if (intent != null && intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
			// Only STATUS_PENDING_USER_ACTION needs work here: the installer supplies its
			// confirmation screen in EXTRA_INTENT, and a service has no task of its own, so
			// FLAG_ACTIVITY_NEW_TASK is required to start it. Other statuses fall straight
			// through.
			if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
				Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				if (confirm != null) {
					confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(confirm);
				}
			}
			// A status callback can arrive while a download runs; stopping then would end the
			// service under the worker, so it stops only when idle.
			if (!downloading) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		// One download at a time; further starts while it runs are ignored.
		if (intent == null || downloading) {
			return START_NOT_STICKY;
		}
		final String title = intent.getStringExtra(EXTRA_TITLE);
		final String url = buildUrl(intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_PARAM));
		// A missing or blank url aborts before downloading is set, so the service is never left
		// marked busy.
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Set on the main thread before the thread starts, so a second start arriving at once is
		// ignored.
		downloading = true;
		new Thread() {
			@Override
			public void run() {
				// Fixed name in the app cache dir; install later reads back this same file.
				File apk = new File(getCacheDir(), "update.apk");
				// downloadFile keeps an existing file, so an older package is removed first.
				if (apk.exists()) {
					apk.delete();
				}
				notifyState(title, "正在下载新版本…", true);
				boolean ok = false;
				try {
					ok = new HttpClientUtil().downloadFile(apk.getAbsolutePath(), url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.kLog("DownAPKService download " + url + " ok=" + ok);
				// A zero-length file counts as a failure even when downloadFile reports success.
				if (ok && apk.length() > 0) {
					notifyState(title, "下载完成，正在安装", false);
					install(apk);
				} else {
					notifyState(title, "下载失败，请稍后重试", false);
				}
				// Cleared only after install has returned. stopSelf() without an id stops the
				// service outright; the installer's later callback starts it again through the
				// PendingIntent.
				downloading = false;
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * Returns null for a null or blank url. Both parts are trimmed and joined with '&' when the
	 * url already has a query, else with '?': "h/a?x=1" and "v=2" give "h/a?x=1&v=2". A null or
	 * blank param returns the trimmed url alone.
	 */
	private static String buildUrl(String url, String param) {
		if (url == null || url.trim().length() <= 0) {
			return null;
		}
		url = url.trim();
		if (param == null || param.trim().length() <= 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + param.trim();
	}

	/**
	 * ongoing=true shows the download icon and an indeterminate bar and keeps the notice from
	 * being swiped away; false shows the done icon and lets a tap dismiss it.
	 */
	private void notifyState(String title, String text, boolean ongoing) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// On API 26+ a builder needs an existing channel, so the channel is created before
			// each use.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "系统消息", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(text)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		if (ongoing) {
			// Max 0 with indeterminate true: downloadFile reports no byte progress, so only a
			// moving bar is shown.
			builder.setProgress(0, 0, true);
		}
		nm.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * Installs through a PackageInstaller session: create, stream the file in, fsync, then commit.
	 */
	private void install(File apk) {
		try {
			PackageInstaller installer = getPackageManager().getPackageInstaller();
			PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			int sessionId = installer.createSession(params);
			PackageInstaller.Session session = installer.openSession(sessionId);
			// The file length is passed to openWrite as the expected size; fsync before the
			// streams close pushes the bytes to storage ahead of commit.
			try (InputStream in = new FileInputStream(apk);
				 OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				session.fsync(out);
			}
			Intent result = new Intent(this, DownAPKService.class);
			result.setPackage(getPackageName());
			// From API 31 a PendingIntent must state its mutability; it has to be mutable so the
			// installer can fill in EXTRA_STATUS and EXTRA_INTENT.
			int piFlags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
			// sessionId as the request code keeps the PendingIntents of different sessions apart.
			PendingIntent pi = PendingIntent.getService(this, sessionId, result, piFlags);
			session.commit(pi.getIntentSender());
			session.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure anywhere in creating, writing or committing the session ends in a notice
			// titled with the file name.
			notifyState(apk.getName(), "安装失败", false);
		}
	}
}
