/*
 * Checks that Md5Util gives the same hex digest for an ASCII input with a null charset as with
 * UTF-8. It also checks that ErrorCodeParser returns the no attribute only when error_code is 0,
 * and null otherwise, blank input included.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PaymentSignTest {

    @Test
    public void md5SignsWithAndWithoutCharset() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc", null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc", "UTF-8"));
    }

    @Test
    public void errorCodeParserReadsOrderNumberOnlyOnSuccess() {
        ErrorCodeParser parser = new ErrorCodeParser();
        assertEquals("20240101", parser.parseResult("<result error_code=\"0\" no=\"20240101\"/>"));
        assertNull(parser.parseResult("<result error_code=\"1\" no=\"20240101\"/>"));
        assertNull(parser.parseResult("  "));
    }
}
