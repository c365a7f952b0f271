package store;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.gift2.TagInfo;

/**
 * Names the room has cached under a key (a song or user key), with the time each was saved.
 * getUsers lists those saved under one key, labelled with the room's connection state.
 */
public class ChatManager {
    private final LinkedHashMap<String, ArrayList<TagInfo>> saved = new LinkedHashMap<>();

    public synchronized void save(String key, String name) {
        if (key == null || name == null) {
            return;
        }
        TagInfo tag = new TagInfo();
        tag.setName(name);
        tag.setTimestamp(System.currentTimeMillis());
        ArrayList<TagInfo> list = saved.get(key);
        if (list == null) {
            list = new ArrayList<>();
            saved.put(key, list);
        }
        list.add(tag);
    }

    /** A copy; empty when nothing was saved under the key. */
    public synchronized ArrayList<TagInfo> getUsers(String key, String state) {
        ArrayList<TagInfo> out = new ArrayList<>();
        ArrayList<TagInfo> list = key == null ? null : saved.get(key);
        if (list != null) {
            for (TagInfo tag : list) {
                tag.setLabel(state);
                out.add(tag);
            }
        }
        return out;
    }
}
