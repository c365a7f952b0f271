/*
 * Turns the name-to-text map that ChorusXmlHandler collects into a ChorusInfo, both for a detail
 * reply's top-level values and for each singer item, since ChorusDetailHandler calls it for both.
 * Text fields are copied as found, so a missing element leaves null, and count fields go through
 * toInt.
 */
package app.chorus.parser;

import java.util.Map;

import chorus.ChorusInfo;

/** Fills a {@link ChorusInfo} from the child elements of one reply item. */
final class ChorusInfoMapper {
    private ChorusInfoMapper() {
    }

    static ChorusInfo toInfo(Map<String, String> f) {
        ChorusInfo info = new ChorusInfo();
        info.setId(f.get("id"));
        info.setChorusId(f.get("chorus_id"));
        info.setSongId(f.get("song_id"));
        info.setSongName(f.get("song_name"));
        info.setSingerName(f.get("singer_name"));
        info.setUserId(f.get("user_id"));
        info.setUserName(f.get("user_name"));
        info.setNickname(f.get("nickname"));
        info.setHeadUrl(f.get("head_url"));
        info.setCoverUrl(f.get("cover_url"));
        info.setPartInfo(f.get("part_info"));
        info.setContent(f.get("content"));
        info.setCreateTime(f.get("create_time"));
        info.setMp3Url(f.get("mp3_url"));
        info.setLrcUrl(f.get("lrc_url"));
        // A missing, empty or non-numeric value, such as "" or "12a", becomes 0 instead of
        // throwing.
        info.setCount(ChorusXmlHandler.toInt(f.get("count")));
        info.setPlayCount(ChorusXmlHandler.toInt(f.get("play_count")));
        info.setLikeCount(ChorusXmlHandler.toInt(f.get("like_count")));
        info.setDuration(ChorusXmlHandler.toInt(f.get("duration")));
        info.setStatus(ChorusXmlHandler.toInt(f.get("status")));
        return info;
    }
}
