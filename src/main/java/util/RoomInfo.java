package util;

/** Keys of the pictures shown for a sung song, by their url. */
public class RoomInfo {

    /**
     * The url without its query, so a cover whose url only differs in its query (a token or a
     * version) keeps one cached file.
     */
    public static String toRoomId(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
