package com.app.hero.ui.service;

import app.api.LiveApiClient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Refreshes the list of gifts that can be given and leaves it in the data cache, then stops.
 */
public class GetGiveGiftListService extends Service {

	/** Data cache path of the last gift list the server sent. */
	public static final String CACHE_KEY = "/gift/give_gift_list";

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
					new LiveApiClient().getGiftList(CACHE_KEY, 0, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				running = false;
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
