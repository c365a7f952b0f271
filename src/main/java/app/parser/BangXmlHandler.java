package app.parser;

import java.util.ArrayList;

import app.square.BangEntry;

/** Reads a page of ranking entries: one BangEntry per element under the root. */
public class BangXmlHandler extends XmlRecordHandler {
    private final ArrayList<BangEntry> result = new ArrayList<>();

    public BangXmlHandler() {
        super(2);
    }

    @Override
    protected void onField(String name, String value) {
    }

    @Override
    protected void onRecordEnd() {
        result.add(new BangEntry());
    }

    public ArrayList<BangEntry> getResult() {
        return result;
    }
}
