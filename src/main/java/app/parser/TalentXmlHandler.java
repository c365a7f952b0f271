/*
 * Builds the talent page: a TalentItem for each element under the root, created at its start,
 * filled from userid, nickname, desc and count, and appended at its end.
 */
package app.parser;

import java.util.ArrayList;

import model.TalentItem;

/** Reads a page of talents: one TalentItem per element under the root. */
public class TalentXmlHandler extends XmlRecordHandler {
    private final ArrayList<TalentItem> result = new ArrayList<>();

    public TalentXmlHandler() {
        super(2);
    }

    private TalentItem current;

    @Override
    protected void onRecordStart() {
        current = new TalentItem();
    }

    @Override
    protected void onField(String name, String value) {
        // Other field names are skipped; user_id or UserId also arrive here as userid.
        switch (name) {
            case "userid":
                current.setUserInfo(value);
                break;
            case "nickname":
                current.setNickName(value);
                break;
            case "desc":
                current.setDesc(value);
                break;
            case "count":
                // A count of "" or "x" is stored as 0.
                current.setCount(toInt(value));
                break;
        }
    }

    @Override
    protected void onRecordEnd() {
        result.add(current);
    }

    public ArrayList<TalentItem> getResult() {
        return result;
    }
}
