/*
 * Checked exception for payment errors that wraps an AnalyticsTracker result; the code and message
 * constructors build that result, and its message becomes the exception message.
 */
package app.pay;

/**
 * 自定义异常捕获
 */
public class PayException extends Exception {
	
	AnalyticsTracker error;

	public PayException(AnalyticsTracker error) {
		this(error, null);
	}

	public PayException(int code, String message) {
		this(new AnalyticsTracker(code, message));
	}

	/**
	 * Every other constructor ends here; error must not be null, since its message is read before
	 * the field is set.
	 */
	public PayException(AnalyticsTracker error, Exception cause) {
		super(error.getMessage(), cause);
		this.error = error;
	}

	public PayException(int code, String message, Exception cause) {
		this(new AnalyticsTracker(code, message), cause);
	}

	public AnalyticsTracker getError() {
		return error;
	}

}
