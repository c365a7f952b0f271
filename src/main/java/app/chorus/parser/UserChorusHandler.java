package app.chorus.parser;

import java.util.ArrayList;
import java.util.Map;

import chorus.ChorusInfo;

/** Reads the reply listing the user's own choruses, one ChorusInfo per item. */
public class UserChorusHandler extends ChorusXmlHandler {
    private final ArrayList<ChorusInfo> list = new ArrayList<>();

    @Override
    protected void onItem(Map<String, String> fields) {
        list.add(ChorusInfoMapper.toInfo(fields));
    }

    public ArrayList<ChorusInfo> getList() {
        return list;
    }
}
