package app.parser;

import java.util.ArrayList;

import model.TalentItem;

/** Reads a page of talents: one TalentItem per element under the root. */
public class TalentXmlHandler extends XmlRecordHandler {
    private final ArrayList<TalentItem> result = new ArrayList<>();

    public TalentXmlHandler() {
        super(2);
    }

    @Override
    protected void onField(String name, String value) {
    }

    @Override
    protected void onRecordEnd() {
        result.add(new TalentItem());
    }

    public ArrayList<TalentItem> getResult() {
        return result;
    }
}
