package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Text made safe to append to a link (UTF-8 URL encoding). */
public final class UrlCodec {
    private UrlCodec() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
