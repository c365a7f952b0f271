/*
 * Declares a callback with a single no-argument method, refresh, for implementers.
 */
package app.ktv.adapter;

public interface RefreshListener {
	public void refresh();
}
