package app.chorus.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import chorus.ChorusInfo;

/**
 * Reads a chorus detail reply: the record's own values sit outside the items and make the detail;
 * each item is one user who sang in it.
 */
public class ChorusDetailHandler extends ChorusXmlHandler {
    private final Map<String, String> detailFields = new HashMap<>();
    private final ArrayList<ChorusInfo> userList = new ArrayList<>();

    @Override
    protected void onItem(Map<String, String> fields) {
        userList.add(ChorusInfoMapper.toInfo(fields));
    }

    @Override
    protected void onField(String name, String value) {
        if (value.length() > 0) {
            detailFields.put(name, value);
        }
    }

    /** The record's detail, or null when the reply held none. */
    public ChorusInfo getDetail() {
        return detailFields.isEmpty() ? null : ChorusInfoMapper.toInfo(detailFields);
    }

    public ArrayList<ChorusInfo> getUserList() {
        return userList;
    }
}
