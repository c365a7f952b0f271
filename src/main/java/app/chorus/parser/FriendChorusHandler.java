package app.chorus.parser;

import java.util.ArrayList;
import java.util.Map;

import chorus.ChorusItem;

/** Reads the reply listing the choruses of followed users, one ChorusItem per item. */
public class FriendChorusHandler extends ChorusXmlHandler {
    private final ArrayList<ChorusItem> list = new ArrayList<>();

    @Override
    protected void onItem(Map<String, String> fields) {
        list.add(ChorusItemMapper.toItem(fields));
    }

    public ArrayList<ChorusItem> getList() {
        return list;
    }
}
