package app.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Locale;

/**
 * Base of the SAX handlers for the server's XML replies, which hold records whose child elements
 * are the fields. The record elements sit at {@code recordDepth} (1: the root element itself is
 * the one record). Field names are handed on lower-cased without underscores, so
 * {@code version_code} and {@code versionCode} both arrive as {@code versioncode}.
 */
public abstract class XmlRecordHandler extends DefaultHandler {
    private final int recordDepth;
    private final StringBuilder text = new StringBuilder();
    private int depth;

    protected XmlRecordHandler(int recordDepth) {
        this.recordDepth = recordDepth;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        text.setLength(0);
        if (depth == recordDepth) {
            onRecordStart();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        if (depth == recordDepth + 1) {
            onField(name.replace("_", "").toLowerCase(Locale.ROOT), text.toString().trim());
        } else if (depth == recordDepth) {
            onRecordEnd();
        }
        text.setLength(0);
        depth--;
    }

    protected void onRecordStart() {
    }

    protected abstract void onField(String name, String value);

    protected void onRecordEnd() {
    }

    protected static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
