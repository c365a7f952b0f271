package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The background scheduler for waits and I/O. */
public final class SchedulerFactory {
    private SchedulerFactory() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }
}
