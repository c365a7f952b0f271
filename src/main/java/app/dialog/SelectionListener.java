/*
 * Callback reporting the id of a chosen entry.
 */
package app.dialog;

public interface SelectionListener {
	public void onSelected(int id);
}
