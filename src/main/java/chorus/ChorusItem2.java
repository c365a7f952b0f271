package chorus;

/**
 * A chorus as the servers list it (search, friends' and hot choruses, record info), with the
 * files a singer needs to join it.
 */
public class ChorusItem2 implements java.io.Serializable {
    public String id;
    public String songId;
    public String chorusId;
    public String name;
    public String songName;
    public String singer;
    public String singerName;
    public String userId;
    public String userName;
    public String nickName;
    public String headUrl;
    public String coverPath;
    public String coverUrl;
    public String description;
    public String createTime;
    public String tag;
    public String encodedId;
    public String fileName;
    public String fileUrl;
    public String hfc;
    public String recordId;
    public String originRecordId;
    public String recordUrl;
    public int recordLen;
    public String audioUrl;
    public int audioSize;
    public String lyricUrl;
    public int lyricSize;
    public String accompanyUrl;
    public int accompanySize;
    public String voiceUrl;
    public int voiceSize;
    public String lrcUrl;
    public int lrcLen;
    public int lrcType;
    public String toneUrl;
    public int toneLen;
    public String krUrl;
    public int krLen;
    public int duration;
    public int joinCount;
    public int groupType;
    public int source;
    public int songType;
    public int sourceKind;
    /** Id the chorus is downloaded and kept under on this device. */
    public String musicId;
    public String savePath;
    public String album;
    /** Song id of the chorus's accompaniment in the song library, when it has one. */
    public String elsaVioId;
    public String format;
    public int score;
    public int pitch;

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
        if (name == null) {
            name = songName;
        }
    }

    /** The chorus as the downloaded-chorus table keeps it. */
    public ChorusItem toChorusItem() {
        ChorusItem item = new ChorusItem();
        item.setSingId(musicId);
        item.setUserId(userId);
        item.setSongId(songId);
        item.setUserName(nickName != null ? nickName : userName);
        item.setSongName(songName != null ? songName : name);
        item.setAlbum(album);
        item.setHeaderUrl(headUrl);
        item.setSongType(songType);
        item.setLrcType(lrcType);
        item.setSongSrc(fileUrl);
        return item;
    }
}
