/*
 * Gathers element text and, as each code or kind element ends, parses it into one OrderResult made
 * on first need; other elements are ignored at any depth.
 */
package app.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.payment.OrderResult;

/**
 * Reads an order query reply: &lt;code&gt; and &lt;kind&gt; elements holding whole numbers.
 */
public class OrderXmlHandler extends DefaultHandler {
    private final StringBuilder text = new StringBuilder();
    private OrderResult result = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing the text at each start and end keeps an enclosing element's text out of a
        // child's value.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        String value = text.toString().trim();
        try {
            if ("code".equals(name)) {
                // result() runs before the parse, so a non-numeric code still creates the result
                // with that field unchanged; " 7 " is trimmed and gives 7.
                result().setCode(Integer.parseInt(value));
            } else if ("kind".equals(name)) {
                result().setKind(Integer.parseInt(value));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        text.setLength(0);
    }

    private OrderResult result() {
        if (result == null) {
            result = new OrderResult();
        }
        return result;
    }

    /** The order's result, or null when the reply held no code or kind. */
    public OrderResult getResult() {
        return result;
    }
}
