package app.chorus.parser;

import java.util.ArrayList;
import java.util.Map;

import chorus.ChorusInfo;

/** Reads the reply listing the choruses a user took part in, one ChorusInfo per item. */
public class FriendPartChorusHandler extends ChorusXmlHandler {
    private final ArrayList<ChorusInfo> list = new ArrayList<>();

    @Override
    protected void onItem(Map<String, String> fields) {
        list.add(ChorusInfoMapper.toInfo(fields));
    }

    public ArrayList<ChorusInfo> getList() {
        return list;
    }
}
