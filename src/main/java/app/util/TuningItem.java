package app.util;

/** A sound-tuning pass running on its own thread over a recording; stop() ends it. */
public class TuningItem {
    private final Thread worker;
    private volatile boolean stopped;

    public TuningItem(Runnable work) {
        worker = new Thread(work);
    }

    public void start() {
        worker.start();
    }

    public void stop() {
        stopped = true;
        worker.interrupt();
    }

    public boolean isStopped() {
        return stopped;
    }
}
