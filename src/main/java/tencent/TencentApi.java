package tencent;

/**
 * The QQ SDK's permission switch: Tencent calls may run only after the user has agreed to the
 * privacy terms. HeroApplication turns it off at creation and on once consent has led to initApp.
 */
public class TencentApi {

    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        TencentApi.enabled = enabled;
    }

    /** Hands the result of a QQ login or share screen to its listener (the SDK's onActivityResultData). */
    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data, ak.c_2 listener) {
        return ak.d_2.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
