package task;

/** Holder of the callback type that WebViewController posts to the UI thread. */
public final class TaskHelper {

    private TaskHelper() {
    }

    /** A piece of work run once, on the thread it is posted to. */
    public interface Callback {
        void call();
    }
}
