/*
 * Checked exception that carries only a text message.
 */
package app.pay;

public class PayMessageException extends Exception {
	private static final long serialVersionUID = 1L;

	public PayMessageException(String message) {
		super(message);
	}

}
