// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no served package provides; the app
// names its UserInfo bj.a_2. There is no QQ server here: the request ends in onError.
package bj;

import android.content.Context;

import ak.c_2;
import ak.d_2;

public class a_2 {
    private final d_2.Token token;

    public a_2(Context context, d_2.Token token) {
        this.token = token;
    }

    /** getUserInfo */
    public void l(c_2 listener) {
        if (listener != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                    listener.a(new ak.e_2(d_2.ERROR_QQ_NOT_AVAILABLE, "QQ is not available", "getUserInfo")));
        }
    }
}
