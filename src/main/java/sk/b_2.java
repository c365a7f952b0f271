package sk;

/** RxJava's Disposable under the short name its callers use. */
public final class b_2 {
    private final io.reactivex.disposables.Disposable disposable;

    public b_2(io.reactivex.disposables.Disposable disposable) {
        this.disposable = disposable;
    }

    /** Disposes the subscription if it still runs; true when it had already ended. */
    public boolean e() {
        boolean disposed = disposable.isDisposed();
        if (!disposed) {
            disposable.dispose();
        }
        return disposed;
    }
}
