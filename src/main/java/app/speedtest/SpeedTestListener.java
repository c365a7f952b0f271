/*
 * Callbacks for the fastest host (possibly null), run completion and errors.
 */
package app.speedtest;

public interface SpeedTestListener {

	void onFastHostUrl(String url);

	void onOptimizeFinished();

	void onError(String error);
}
