/*
 * Turns the name-to-text map that ChorusXmlHandler collects for one home-page reply item into a
 * ChorusItem; ChorusHomeHandler adds one per item. A missing element leaves its field null, while
 * an empty one gives "".
 */
package app.chorus.parser;

import java.util.Map;

import chorus.ChorusItem;

/** Fills a {@link ChorusItem} from the child elements of one reply item. */
final class ChorusItemMapper {
    private ChorusItemMapper() {
    }

    static ChorusItem toItem(Map<String, String> f) {
        ChorusItem item = new ChorusItem();
        item.setSingId(f.get("sing_id"));
        item.setUserId(f.get("user_id"));
        item.setSongId(f.get("song_id"));
        item.setUserName(f.get("user_name"));
        item.setGender(f.get("gender"));
        item.setSongName(f.get("song_name"));
        item.setSingerName(f.get("singer_name"));
        item.setRecordDate(f.get("record_date"));
        item.setAlbum(f.get("album"));
        item.setSongIndex(f.get("song_index"));
        item.setSongInitialIndex(f.get("song_initial_index"));
        item.setHeaderUrl(f.get("header_url"));
        item.setUserSpace(f.get("user_space"));
        item.setSongType(ChorusXmlHandler.toInt(f.get("song_type")));
        item.setLrcType(ChorusXmlHandler.toInt(f.get("lrc_type")));
        item.setSongSrc(f.get("song_src"));
        // The item's count element fills the join count; as with the other numbers, a missing or
        // non-numeric value gives 0.
        item.setJoinCount(ChorusXmlHandler.toInt(f.get("count")));
        return item;
    }
}
