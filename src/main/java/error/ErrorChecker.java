package error;

import com.welrafen.kcrypt.KCryptor;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

/**
 * Looks at server replies and error messages for the refusals that apply to the whole session.
 * A reply refused that way carries "o" = {@link #SESSION_REFUSED} and its reason in "m"; the
 * reason is kept in {@link #errorMessage}. Every other error is the caller's to report.
 */
public class ErrorChecker {
    public static final String SESSION_REFUSED = "-100";

    public static final ErrorChecker instance = new ErrorChecker();

    /** Reason of the last refused reply, or null. */
    public String errorMessage;

    /** Shown instead of a server message that is not fit to show. */
    public String fallbackMessage = "请求失败，请稍后重试";

    public static ErrorChecker getInstance() {
        return instance;
    }

    /**
     * False when the reply is a session refusal; its reason is then in errorMessage.
     */
    public boolean checkResponse(String url, String json) {
        if (json == null) {
            return true;
        }
        String text = json.trim();
        if (!text.startsWith("{")) {
            return true;
        }
        try {
            JSONObject object = new JSONObject(text);
            if (SESSION_REFUSED.equals(object.optString("o", null))) {
                String reason = object.optString("m", "");
                errorMessage = reason.length() > 0 ? reason : fallbackMessage;
                return false;
            }
        } catch (Exception e) {
            // not JSON: nothing to check
        }
        return true;
    }

    /**
     * True when the reply's own message may be shown to the user.
     */
    public boolean shouldExposeError(String url, String json) {
        return checkResponse(url, json);
    }

    /**
     * True when the caller should report this error itself; a session refusal that this class
     * already recorded is not reported again.
     */
    public boolean handleError(String message, boolean showDialog) {
        if (message == null || message.trim().length() == 0) {
            return false;
        }
        return errorMessage == null || !message.equals(errorMessage);
    }

    public boolean check(String message, boolean showDialog) {
        return handleError(message, showDialog);
    }

    public boolean matches(String message, boolean showDialog) {
        return handleError(message, showDialog);
    }

    public boolean shouldToast(String message, boolean showDialog) {
        return handleError(message, showDialog);
    }

    public boolean isRecoverable(String message, boolean showDialog) {
        return handleError(message, showDialog);
    }

    public boolean isNetworkError(String message, boolean showDialog) {
        return handleError(message, showDialog);
    }

    /**
     * Reports a share to the server. Returns null when it is accepted, else the message to show.
     */
    public String requestShareCheck(Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        byte[] reply = new HttpClientUtil().sendPostForBytes(UrlConfig.getUrlForPath(ApiEndpoint.ADD_SHARE_NUM),
                KCryptor.encrypt(body.toString().getBytes("UTF-8")));
        if (reply == null) {
            return fallbackMessage;
        }
        if (KCryptor.isEncrypted(reply)) {
            reply = KCryptor.decrypt(reply);
        }
        // The endpoint answers as it does ServerApi.addShareNum: a bare "0" when the share is counted.
        return "0".equals(new String(reply, "UTF-8").trim()) ? null : fallbackMessage;
    }
}
