package app.trace;

import analytics.Analytics;

/** Traces that the app came back to the foreground; started once per process. */
public class Trace {
    public static final State state = new State();
    private static final Trace INSTANCE = new Trace();

    public static class State {
        private volatile boolean started;

        public boolean isStarted() {
            return started;
        }
    }

    private Trace() {
    }

    public static Trace getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (state.started) {
            return;
        }
        state.started = true;
        Analytics.getInstance().record("trace_start", null);
    }
}
