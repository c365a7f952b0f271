package model;

import java.util.Comparator;

/**
 * A song of a KTV room's list; as a comparator it orders entries by name.
 */
public class KtvSongEntry implements Comparator<KtvSongEntry> {
    public String id;
    public String name;
    public String singer;
    public String tabId;
    public String value;

    @Override
    public int compare(KtvSongEntry a, KtvSongEntry b) {
        String x = a.name != null ? a.name : "";
        String y = b.name != null ? b.name : "";
        return x.compareTo(y);
    }
}
