package gallery;

/** Holder of the loading callback of the picture pages. */
public final class LoginManager {

    private LoginManager() {
    }

    /** Shown while a page's picture is being decoded. */
    public interface Callback {
        void showProgress();

        void hideProgress();
    }
}
