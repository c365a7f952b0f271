// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no served package provides; the app
// names its Tencent entry point ak.d_2. There is no QQ client or server here: every login, share and
// user-info request ends in onError, so no account is ever signed in by it.
package ak;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class d_2 {
    public static final int ERROR_QQ_NOT_AVAILABLE = -6;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String appId;
    private final Token token;

    /** The session a request is made with: the app id, and the open id and access token set on it. */
    public static final class Token {
        final String appId;
        String openId;
        String accessToken;
        long expiresAt;

        Token(String appId) {
            this.appId = appId;
        }
    }

    private d_2(String appId) {
        this.appId = appId;
        this.token = new Token(appId);
    }

    /** createInstance */
    public static d_2 e(String appId, Context context) {
        return new d_2(appId);
    }

    /** getQQToken */
    public Token h() {
        return token;
    }

    /** setOpenId */
    public void q(String openId) {
        token.openId = openId;
    }

    /** setAccessToken(token, expiresInSeconds) */
    public void n(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException | NullPointerException e) {
            seconds = 0;
        }
        token.expiresAt = System.currentTimeMillis() + seconds * 1000L;
    }

    /** logout */
    public void l(Context context) {
        token.openId = null;
        token.accessToken = null;
        token.expiresAt = 0;
    }

    /** login(activity, scope, listener) */
    public int j(Activity activity, String scope, c_2 listener) {
        unavailable(listener, "login");
        return ERROR_QQ_NOT_AVAILABLE;
    }

    /** login(activity, scope, listener, qrcode, ...) */
    public int k(Activity activity, String scope, c_2 listener, boolean qrcode, String a, String b, String c) {
        unavailable(listener, "login");
        return ERROR_QQ_NOT_AVAILABLE;
    }

    /** shareToQQ */
    public void r(Activity activity, Bundle params, c_2 listener) {
        unavailable(listener, "shareToQQ");
    }

    /** shareToQzone */
    public void s(Activity activity, Bundle params, c_2 listener) {
        unavailable(listener, "shareToQzone");
    }

    /**
     * onActivityResultData: hands a QQ activity result to the listener. No QQ client runs here, so
     * a result never carries a login or share: a cancelled one ends in onCancel, any other in onError.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data, c_2 listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            mainHandler.post(listener::onCancel);
        } else {
            unavailable(listener, "onActivityResultData " + requestCode);
        }
        return true;
    }

    static void unavailable(c_2 listener, String what) {
        if (listener != null) {
            mainHandler.post(() -> listener.a(new e_2(ERROR_QQ_NOT_AVAILABLE, "QQ is not available", what)));
        }
    }
}
