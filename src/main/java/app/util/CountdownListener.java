/*
 * Callback contract for a countdown: repeated remaining-time ticks, then one finish notice.
 */
package app.util;

public interface CountdownListener {
	void onTick(long millisUntilFinished);
	void onFinished();
}
