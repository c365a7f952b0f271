/*
 * Reads a whole InputStream into a String. The stream is wrapped in a reader for the given charset
 * and copied 4096 chars at a time into a StringBuilderWriter, and neither stream is closed here.
 * The static block takes lineSeparator from what PrintWriter.println actually writes.
 */
package app.share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import org.apache.commons.io.Charsets;

public class StreamUtils {

    public static final char fileSeparator;
    public static final String lineSeparator;

    static {
        fileSeparator = File.separatorChar;

        // Capacity 4 is enough for "\n" or "\r\n".
        StringBuilderWriter buf = new StringBuilderWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        lineSeparator = buf.toString();
        out.close();
    }

    public static void copy(InputStream input, Writer output, Charset encoding) throws IOException {
        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(encoding));
        copyToInt(in, output);
    }

    public static long copyWithBuffer(Reader input, Writer output, char[] buffer) throws IOException {
        long count = 0;
        // Copies until read returns -1; the count is of chars written, not bytes read.
        for (int n = 0; -1 != (n = input.read(buffer));) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static String readString(InputStream input, Charset encoding) throws IOException {
        StringBuilderWriter sw = new StringBuilderWriter();
        copy(input, sw, encoding);
        return sw.toString();
    }

    public static int copyToInt(Reader input, Writer output) throws IOException {
        long count = copyLarge(input, output);
        // A count above Integer.MAX_VALUE is returned as -1, but all the text has already been
        // copied by then.
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(Reader input, Writer output) throws IOException {
        return copyWithBuffer(input, output, new char[4096]);
    }

    public static String readStringWithName(InputStream input, String charsetName) throws IOException {
        // Charsets.toCharset maps a null name to the platform default charset and throws on an
        // unsupported one.
        return readString(input, Charsets.toCharset(charsetName));
    }
}
