package observer;

import disposable.Disposable;

/** Hears one service call: its subscription, its value, its end or its failure. */
public abstract class ByteCodec<T> {
    public abstract void onSubscribe(Disposable d);

    public abstract void onNext(T value);

    public abstract void onError(Throwable e);

    public abstract void onComplete();
}
