package dialog;

/** A page load a screen may call off; once cancelled, its result is not to be shown. */
public class PageRequest {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
