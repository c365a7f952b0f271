package app.parser;

import java.util.ArrayList;

import model.RankItem;

/** Reads a page of records: one RankItem per element under the root. */
public class RecordXmlHandler extends XmlRecordHandler {
    private final ArrayList<RankItem> result = new ArrayList<>();

    public RecordXmlHandler() {
        super(2);
    }

    @Override
    protected void onField(String name, String value) {
    }

    @Override
    protected void onRecordEnd() {
        result.add(new RankItem());
    }

    public ArrayList<RankItem> getResult() {
        return result;
    }
}
