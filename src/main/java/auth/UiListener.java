package auth;

/**
 * The QQ SDK's IUiListener under the method names WebShareActivity's callbacks use; the SDK
 * stand-in calls it as ak.c_2.
 */
public abstract class UiListener implements ak.c_2 {

    public abstract void onComplete(Object response);

    public abstract void onError(UiError error);

    public abstract void onWarning(int code);

    @Override
    public final void a(ak.e_2 error) {
        onError(error != null ? new UiError(error) : null);
    }

    @Override
    public final void b(int code) {
        onWarning(code);
    }

    @Override
    public final void c(Object response) {
        onComplete(response);
    }
}
