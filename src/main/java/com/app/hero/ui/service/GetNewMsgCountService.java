package com.app.hero.ui.service;

import app.notify.MessageManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Fetches the counts of new messages and statuses, then broadcasts
 * "com.welrafen.status_new_msg" so that open screens refresh their badges, and stops.
 */
public class GetNewMsgCountService extends Service {

	public static final String ACTION_NEW_MSG = "com.welrafen.status_new_msg";

	private volatile boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (running) {
			return START_NOT_STICKY;
		}
		running = true;
		new Thread() {
			@Override
			public void run() {
				try {
					MessageManager.getInstance().fetchNewMsgCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent done = new Intent(ACTION_NEW_MSG);
				done.setPackage(getPackageName());
				sendBroadcast(done);
				running = false;
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
