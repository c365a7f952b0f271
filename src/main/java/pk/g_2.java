package pk;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

/**
 * A service call as an RxJava Observable under the short name its callers use, with the two steps
 * the app's screens use: where it runs (B) and who hears it (a).
 */
public final class g_2<T> {
    private final Observable<T> source;

    public g_2(Observable<T> source) {
        this.source = source;
    }

    /** subscribeOn */
    public g_2<T> B(Scheduler scheduler) {
        return new g_2<>(source.subscribeOn(scheduler));
    }

    /** subscribe */
    public void a(Observer<T> observer) {
        source.subscribe(observer);
    }

    /** subscribe, for the named observer; HTTP failures reach it as httperror.HttpException. */
    public void a(observer.ByteCodec<T> observer) {
        source.subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                observer.onSubscribe(new disposable.Disposable(d));
            }

            @Override
            public void onNext(T value) {
                observer.onNext(value);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e instanceof retrofit2.HttpException
                        ? new httperror.HttpException((retrofit2.HttpException) e) : e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }
}
