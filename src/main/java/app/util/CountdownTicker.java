/*
 * Adapts Android's CountDownTimer to CountdownListener, forwarding each tick and the finish event
 * to the listener field when one is set.
 */
package app.util;

import android.os.CountDownTimer;

public class CountdownTicker extends CountDownTimer {
	/**
	 * Public and replaceable at any time; while it is null, ticks and the finish event are dropped
	 * without effect.
	 */
	public CountdownListener listener = null;

	public CountdownTicker(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		if (listener != null) {
			listener.onFinished();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (listener != null) {
			listener.onTick(millisUntilFinished);
		}
	}
}
