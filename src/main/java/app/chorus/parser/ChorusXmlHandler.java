package app.chorus.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the chorus reply handlers: each &lt;item&gt; element is one entry whose child elements
 * (by name) are handed to {@link #onItem}; elements outside any item go to {@link #onField}.
 */
abstract class ChorusXmlHandler extends DefaultHandler {
    private final StringBuilder text = new StringBuilder();
    private Map<String, String> item = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("item".equals(name(localName, qName))) {
            item = new HashMap<>();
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
        String value = text.toString().trim();
        text.setLength(0);
        if ("item".equals(name)) {
            if (item != null) {
                onItem(item);
            }
            item = null;
        } else if (item != null) {
            item.put(name, value);
        } else {
            onField(name, value);
        }
    }

    protected abstract void onItem(Map<String, String> fields);

    /** A value of the reply itself, outside the items; kept by handlers that have one. */
    protected void onField(String name, String value) {
    }

    private static String name(String localName, String qName) {
        return localName != null && localName.length() > 0 ? localName : qName;
    }

    static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
