/*
 * Callback reporting that the row at a position was checked or unchecked.
 */
package app.dialog;

public interface CheckListener {
	public void onChecked(int position, boolean isChecked);
}
