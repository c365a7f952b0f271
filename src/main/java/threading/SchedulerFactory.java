package threading;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The scheduler network calls run on. */
public final class SchedulerFactory {
    private SchedulerFactory() {
    }

    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }
}
