package app.parser;

import java.util.ArrayList;

import app.square.TalentEntry;

/** Reads a page of talents: one TalentEntry per element under the root. */
public class TalentXmlHandler extends XmlRecordHandler {
    private final ArrayList<TalentEntry> result = new ArrayList<>();

    public TalentXmlHandler() {
        super(2);
    }

    @Override
    protected void onField(String name, String value) {
    }

    @Override
    protected void onRecordEnd() {
        result.add(new TalentEntry());
    }

    public ArrayList<TalentEntry> getResult() {
        return result;
    }
}
