package app.dialog;

/**
 * Receives the position or id of the item the user picked.
 */
public interface ItemSelectListener {
	public void onItemSelected(int position);

	/** The menu was closed with its cancel row. */
	default void onCancel() {
	}
}
