package app.share;

import java.nio.charset.Charset;

/**
 * The charsets that requests and replies are coded in, under the names the code uses, and
 * null-safe look-ups where null stands for the platform default.
 */
public final class Charsets2 {

    private Charsets2() {
    }

    public static Charset toCharset(Charset charset) {
        return charset != null ? charset : Charset.defaultCharset();
    }

    public static Charset forName(String charsetName) {
        return charsetName != null ? Charset.forName(charsetName) : Charset.defaultCharset();
    }
}
