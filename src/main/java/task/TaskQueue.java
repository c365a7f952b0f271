package task;

/** Holder of the task type that WebViewController queues onto the UI thread. */
public final class TaskQueue {

    private TaskQueue() {
    }

    /** A queued piece of work. */
    public interface Task {
        void execute();
    }
}
