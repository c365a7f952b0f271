package app.parser;

import java.util.ArrayList;

import model.BangItem;

/** Reads a page of ranking entries: one BangItem per element under the root. */
public class BangXmlHandler extends XmlRecordHandler {
    private final ArrayList<BangItem> result = new ArrayList<>();

    public BangXmlHandler() {
        super(2);
    }

    @Override
    protected void onField(String name, String value) {
    }

    @Override
    protected void onRecordEnd() {
        result.add(new BangItem());
    }

    public ArrayList<BangItem> getResult() {
        return result;
    }
}
