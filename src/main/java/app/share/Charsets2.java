package app.share;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charsets that requests and replies are coded in, under the names the code uses, and
 * null-safe look-ups where null stands for the platform default.
 */
public final class Charsets2 {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset utf8 = UTF_8;
    public static final Charset CHARSET = UTF_8;
    public static final Charset DEFAULT = Charset.defaultCharset();

    private Charsets2() {
    }

    public static Charset toCharset(Charset charset) {
        return charset != null ? charset : Charset.defaultCharset();
    }

    public static Charset forName(String charsetName) {
        return charsetName != null ? Charset.forName(charsetName) : Charset.defaultCharset();
    }
}
