/*
 * A SAX handler that turns a pay settings reply into PaySettings objects: startElement opens a new
 * object at each item and clears the text buffer, characters collects the element's text, and
 * endElement writes the trimmed text into the open object or, when the item closes, appends that
 * object to the results.
 */
package app.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

import app.payment.PaySettings;

/**
 * Reads the pay settings reply: one &lt;item&gt; per account, with &lt;state&gt;, &lt;retries&gt;,
 * &lt;appId&gt; and &lt;appKey&gt; elements.
 */
public class XmlOrderHandler extends DefaultHandler {
    /**
     * Grows in document order as each item closes; getResults returns this same list, not a copy.
     */
    private final ArrayList<PaySettings> results = new ArrayList<>();
    /**
     * Cleared at every start and end tag, so it holds only the text since the last tag, even when
     * characters delivers one run of text in several pieces.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * Null outside an item, so state, retries, appId or appKey elements found there are ignored.
     */
    private PaySettings current = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("item".equals(name(localName, qName))) {
            current = new PaySettings();
        }
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = name(localName, qName);
        // Trimmed so a value such as " 3 " with line breaks around it still parses as 3.
        String value = text.toString().trim();
        text.setLength(0);
        if ("item".equals(name)) {
            if (current != null) {
                results.add(current);
            }
            current = null;
            return;
        }
        if (current == null) {
            return;
        }
        // A state or retries value that is not a whole number is logged, that field keeps its
        // previous value, and parsing goes on.
        try {
            if ("state".equals(name)) {
                current.setState(Integer.parseInt(value));
            } else if ("retries".equals(name)) {
                current.setRetries(Integer.parseInt(value));
            } else if ("appId".equals(name)) {
                current.setAppId(value);
            } else if ("appKey".equals(name)) {
                current.setAppKey(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private static String name(String localName, String qName) {
        // A parser without namespace support can pass an empty localName, so the qualified name is
        // used then.
        return localName != null && localName.length() > 0 ? localName : qName;
    }

    public ArrayList<PaySettings> getResults() {
        return results;
    }
}
