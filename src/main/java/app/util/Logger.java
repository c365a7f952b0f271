/*
 * Routes diagnostic output to Android's Log, gated by the enabled flag of a lazily created
 * singleton. The log method does the common work: it joins the arguments, drops calls with a blank
 * tag or blank text, and splits long text into 1024-character entries. The other helpers add fixed
 * tags or labels on top of it.
 */
package app.util;

import android.util.Log;

/**
 * 启用或禁用输出日志信息
 */
public class Logger {
	
	/**
	 * Created on first access without synchronization.
	 */
	private static Logger instance = null;
	
	private boolean enabled = false;
	
	private Logger() {
		
	}
	
	public static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		
		return instance;
	}
	
	public static void log(String tag, Object... objs) {
		if (!getInstance().enabled) {
			return;
		}
		
		String content = TextLayout.concat(objs);
		if (!TextLayout.isNotBlank(tag) || !TextLayout.isNotBlank(content)) {
			return;
		}
		
		// Splits long output into fixed chunks: 2500 characters are logged as 1024, 1024 and then
		// 452.
		if (content.length() <= 1024) {
			Log.i(tag, content);
		} else {
			String printContent = "";
			while (content.length() > 1024) {
				printContent = content.substring(0, 1024);
				content = content.substring(1024);
				Log.i(tag, printContent);
			}
			Log.i(tag, content);
		}
	}
	
	/**
	 * Maps lyric type codes to readable labels; codes 2 and 5 share one label, and an unknown code
	 * logs the prefix alone.
	 */
	public static void logLrcType(int lrcType, String fromWhere) {
		String typeTag = "LrcType  =====    ";
		if (fromWhere != null) {
			typeTag = "LrcType  =====        " + fromWhere + "    ";
		}
		
		switch (lrcType) {
		case 0:
			typeTag = typeTag + "系统歌词    LRC_TYPE_SYSTEM";
			break;

		case 6:
			typeTag = typeTag + "逐字不能打分    LRC_TYPE_SYSTEM_NO_TONE";
			break;
		case 3:
			typeTag = typeTag + "静态歌词    LRC_TYPE_EXTEND_STATIC";
			break;
		case 1:
			typeTag = typeTag + "扩展逐字    LRC_TYPE_EXTEND_WORD";
			break;
		case 2:
		case 5:
			typeTag = typeTag + "扩展逐行    LRC_TYPE_EXTEND_LINE_OR_AUTO_LINE";
			  break;
		case 4:
			typeTag = typeTag + "扩展没有    LRC_TYPE_EXTEND_NONE";
			  break;
		}
			 kLog (typeTag);
	}
	
	/**
	 * Instance method, unlike the static helpers, but gated by the same flag.
	 */
	public void debugLog(String log) {
		if (enabled) {
			Log.i("debug", log);
		}
	}
	
	public static void ktvLog(Object... objs) {
		log("ktv_game", objs);
	}
	
	public static void kLog(String log) {
		log("KLog", log);
	}
	
	public static void logTag(String tag, Object... objs) {
		log(tag, objs);
	}

	/**
	 * String.valueOf turns a null message into the text "null" rather than failing.
	 */
	public static void debug(String msg) {
		if (getInstance().enabled) {
			Log.d("debug", String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (getInstance().enabled) {
			Log.e("KLog", String.valueOf(msg));
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
	
}
