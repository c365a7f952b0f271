package app.stats;

/**
 * Room-side send rules: whether a whisper goes to its receiver alone (isEnabled) and, in
 * {@link #reporter}, a pending notice that blocks accepting link-mic requests until it is cleared.
 */
public class ErrorReporter {
    public static final ErrorReporter instance = new ErrorReporter();
    public static final Reporter reporter = new Reporter();

    private volatile boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Holds one notice; a null or empty one counts as none. */
    public static class Reporter {
        private volatile String message;

        public boolean hasMessage() {
            String text = message;
            return text != null && !text.isEmpty();
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
