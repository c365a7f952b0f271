/*
 * Builds the record ranking page: each element under the root becomes a RankItem, filled from its
 * child elements and appended when it closes.
 */
package app.parser;

import java.util.ArrayList;

import model.RankItem;

/** Reads a page of records: one RankItem per element under the root. */
public class RecordXmlHandler extends XmlRecordHandler {
    private final ArrayList<RankItem> result = new ArrayList<>();

    public RecordXmlHandler() {
        // Depth 2 makes the root's children the records and their children the fields.
        super(2);
    }

    private RankItem current;

    @Override
    protected void onRecordStart() {
        current = new RankItem();
    }

    @Override
    protected void onField(String name, String value) {
        switch (name) {
            case "userid":
                current.setUserInfo(value);
                break;
            case "nickname":
                current.setNickName(value);
                break;
            case "recid":
                current.setRecId(value);
                break;
            case "songname":
                current.setSongName(value);
                break;
            case "count":
                // A non-numeric count becomes 0 through toInt instead of failing the parse.
                current.setCount(toInt(value));
                break;
        }
    }

    @Override
    protected void onRecordEnd() {
        result.add(current);
    }

    public ArrayList<RankItem> getResult() {
        return result;
    }
}
