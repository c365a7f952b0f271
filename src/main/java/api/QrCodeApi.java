package api;

import java.net.URLEncoder;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

/**
 * The QR code of a share: the server replies JSON with the code's url ("qrCodeUrl"), an icon and
 * a name.
 */
public class QrCodeApi {

    /** The reply text, or null when the request failed. */
    public String fetchQrCode(int type, String id) {
        try {
            String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_QR_CODE) + "?type=" + type + "&id="
                    + URLEncoder.encode(id == null ? "" : id, "UTF-8");
            return new HttpClientUtil().sendGetForString(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
