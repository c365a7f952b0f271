/*
 * Polls a list of conditions on the main thread every 30 ms and stops once a tick finds all of
 * them met. start() first cancels any poll already running. An empty list stops on the first tick,
 * because 0 met equals size 0.
 */
package com.app.hero.ui.live;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PeriodicChecker {
	private Handler handler = null;
	private Runnable pollTask = null;
	private List<PollCondition> conditions = new ArrayList<>();

	public void start() {
		if (handler != null && pollTask != null) {
			handler.removeCallbacks(pollTask);
			handler = null;
		}
		handler = new Handler(Looper.getMainLooper());
		// 每30毫秒检查一次，所有条件满足后停止
		pollTask = new Runnable() {
			@Override
			public void run() {
				// The next tick is queued before checking, so stop() below has to remove it to end
				// the loop.
				handler.postDelayed(pollTask, 30L);
				int count = 0;
				for (PollCondition condition : conditions) {
					if (condition.isMet())
						count++;
				}
				if (count == conditions.size()) {
					stop();
				}
			}
		};
		handler.postDelayed(pollTask, 30L);
	}

	public void stop() {
		if (handler != null && pollTask != null) {
			handler.removeCallbacks(pollTask);
			handler = null;
		}
	}

	public void setConditions(List<PollCondition> conditions) {
		// Stores the caller's list itself, not a copy; later changes to it affect the running
		// poll.
		this.conditions = conditions;
	}
}
