/*
 * Fills a new BangItem at each record start, sets the fields it knows as their elements end, and
 * appends the item at record end.
 */
package app.parser;

import java.util.ArrayList;

import model.BangItem;

/** Reads a page of ranking entries: one BangItem per element under the root. */
public class BangXmlHandler extends XmlRecordHandler {
    private final ArrayList<BangItem> result = new ArrayList<>();

    public BangXmlHandler() {
        super(2);
    }

    private BangItem current;

    @Override
    protected void onRecordStart() {
        current = new BangItem();
    }

    @Override
    protected void onField(String name, String value) {
        // Unknown field names fall through and are ignored; userid goes to setUserInfo as the raw
        // string.
        switch (name) {
            case "userid":
                current.setUserInfo(value);
                break;
            case "recid":
                current.setRecId(value);
                break;
            case "title":
                current.setTitle(value);
                break;
            case "desc":
                current.setDesc(value);
                break;
            case "count":
                // A count that is not a whole number, such as "12a" or empty, is stored as 0.
                current.setCount(toInt(value));
                break;
        }
    }

    @Override
    protected void onRecordEnd() {
        result.add(current);
    }

    public ArrayList<BangItem> getResult() {
        return result;
    }
}
