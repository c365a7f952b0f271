package reactive;

import disposables.Disposable;

/** Hears a ReactiveStream: its start (with the handle that stops it), its end or its failure. */
public abstract class TimerObserver {
    public abstract void onSubscribe(Disposable disposable);

    public abstract void onComplete();

    public abstract void onError(Throwable error);
}
