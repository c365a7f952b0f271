package mainthread;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** A scheduler that runs its work on the main (UI) thread. */
public final class MainScheduler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Scheduler MAIN = Schedulers.from(HANDLER::post);

    private MainScheduler() {
    }

    public static Scheduler main() {
        return MAIN;
    }
}
