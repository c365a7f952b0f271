package charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets the request code encodes and decodes with.
 */
public final class AppCharsets {
    public static final Charset utf8 = StandardCharsets.UTF_8;

    private AppCharsets() {
    }
}
