/*
 * Receives the text to show for a diamond order's outcome, in place of the default toast.
 */
package app.payment;

public interface PayErrorListener {

	void showError(String message);
}
