package disposables;

/** A running timer or stream that can be stopped. */
public final class Disposable {
    private final io.reactivex.disposables.Disposable disposable;

    public Disposable(io.reactivex.disposables.Disposable disposable) {
        this.disposable = disposable;
    }

    public void dispose() {
        disposable.dispose();
    }

    public boolean isDisposed() {
        return disposable.isDisposed();
    }
}
