package app.parser;

import java.util.ArrayList;

import app.square.RecordEntry;

/** Reads a page of records: one RecordEntry per element under the root. */
public class RecordXmlHandler extends XmlRecordHandler {
    private final ArrayList<RecordEntry> result = new ArrayList<>();

    public RecordXmlHandler() {
        super(2);
    }

    @Override
    protected void onField(String name, String value) {
    }

    @Override
    protected void onRecordEnd() {
        result.add(new RecordEntry());
    }

    public ArrayList<RecordEntry> getResult() {
        return result;
    }
}
