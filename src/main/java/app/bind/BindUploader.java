package app.bind;

import com.welrafen.kcrypt.KCryptor;

import java.net.URLEncoder;

import app.model.BindRequest;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

/**
 * Tells the server which login account belongs to a user id, on a background thread. The form is
 * sent encrypted; a failure is only logged (the next login sends it again).
 */
public class BindUploader {

    public void upload(final BindRequest request) {
        if (request == null || request.getUserId() == null || request.getAccount() == null) {
            return;
        }
        new Thread(() -> send(request), "bind-upload").start();
    }

    /** The same upload, by the name the mail/ID login uses. */
    public void bindAccount(BindRequest request) {
        upload(request);
    }

    private static void send(BindRequest request) {
        if (!HttpClientUtil.isNetworkAvailable()) {
            return;
        }
        try {
            String params = "userId=" + request.getUserId()
                    + "&account=" + URLEncoder.encode(request.getAccount(), "UTF-8")
                    + "&value=" + URLEncoder.encode(request.getSecret() == null ? "" : request.getSecret(), "UTF-8");
            new HttpClientUtil().sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.BIND_ACCOUNT),
                    KCryptor.encrypt(params.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
