/*
 * Gives screens one eagerly made singleton that forwards to app.util.Logger, while debug, e and
 * info write to android.util.Log themselves, under the tags debug and KLog, and only while that
 * logger is enabled.
 */
package util;

import android.util.Log;

/**
 * Debug log of the screens that import it; writes only while app.util.Logger is enabled.
 */
public class Logger {

	private static final Logger instance = new Logger();

	private Logger() {
	}

	public static Logger getInstance() {
		return instance;
	}

	public boolean isEnabled() {
		return app.util.Logger.getInstance().isEnabled();
	}

	public static void log(String tag, Object... objs) {
		app.util.Logger.log(tag, objs);
	}

	public static void kLog(String log) {
		app.util.Logger.kLog(log);
	}

	public static void l(String tag, String msg) {
		app.util.Logger.log(tag, msg);
	}

	public static void debug(String msg) {
		if (instance.isEnabled()) {
			// String.valueOf turns a null message into the text null.
			Log.d("debug", String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (instance.isEnabled()) {
			Log.e("KLog", String.valueOf(msg));
		}
	}

	/**
	 * Passes through without checking isEnabled here.
	 */
	public void debugLog(String msg) {
		app.util.Logger.getInstance().debugLog(msg);
	}

	public void info(String msg) {
		if (isEnabled()) {
			Log.i("KLog", String.valueOf(msg));
		}
	}
}
