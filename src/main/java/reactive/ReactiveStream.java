package reactive;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;

/** An RxJava Completable (such as a timer) with the steps the player screens use. */
public final class ReactiveStream {
    private final Completable source;

    private ReactiveStream(Completable source) {
        this.source = source;
    }

    /** Completes once the delay has passed. */
    public static ReactiveStream timer(long delay, TimeUnit unit) {
        return new ReactiveStream(Completable.timer(delay, unit));
    }

    public ReactiveStream subscribeOn(Scheduler scheduler) {
        return new ReactiveStream(source.subscribeOn(scheduler));
    }

    public ReactiveStream observeOn(Scheduler scheduler) {
        return new ReactiveStream(source.observeOn(scheduler));
    }

    public void subscribe(TimerObserver observer) {
        source.subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                observer.onSubscribe(new disposables.Disposable(d));
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }
        });
    }
}
