package pk;

import sk.b_2;

/** RxJava's Observer under the short names its callers use. */
public abstract class j_2<T> {
    /** onNext */
    public abstract void f(T value);

    /** onComplete */
    public abstract void b();

    /** onSubscribe */
    public abstract void c(b_2 disposable);

    /** onError */
    public abstract void d(Throwable e);
}
