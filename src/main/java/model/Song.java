/*
 * Holds one song's data: public fields are assigned directly and private ones go through setters,
 * several of which share one field under different names (setId, setSongId and setSongUrl all
 * write id). Reads alias the same way, so getKind, getType and getTypeId all return type. The two
 * text setters for duration parse into the int field and fall back to 0, and getSongTime renders
 * it back. getFileName, getFileUrl, getLrcUrl and getMp3PathOrUrl each pick between two fields,
 * while toLocalSong and getPlayInfo copy selected fields into new LocalSong2 and SongInfo objects.
 */
package model;

/**
 * A song of the song lists, search and downloads, as the song APIs parse it.
 */
public class Song implements java.io.Serializable {
    public boolean validate;
    public int position;
    /**
     * Returned by getKey; nothing in this class sets it, so it is assigned directly as a public
     * field.
     */
    public String cacheKey;
    /**
     * Read by getLocalPath and getFilePath alike, preferred over path by getFileName, copied to
     * localKey by toLocalSong and to playPath by getPlayInfo.
     */
    public String localPath;
    public String resultInfo;
    public String sourceId;
    public String youtubeId;
    public double offset;
    public int backupFlag;
    public String backupPath;
    public int backupSize;
    public int ytFlag;
    public String sourceInfo;
    public String uploadKey;
    public String twSongIdStr;
    public String videoIdStr;
    public String ytSongIdStr;
    public String backUpsSongPath;
    public int backUpsSongSize;
    public int backUpsSong;
    public int songTrackType;
    public String questionWebZipUrl;
    public int questionWebZipVersion;
    public boolean showTime;
    /** The requester's own tip for a question song (AIQA), shown with it in the room. */
    public String specifyTip;
    /** A song of source type -1 may carry a title of its own, shown instead of its name. */
    public String customTitle;
    public String userId;
    public String statusText;
    public int feeType;
    /**
     * Shared by setRemark and both setRecommend overloads and read by getRecommend, so the last of
     * them called decides the value; the int overload stores decimal text.
     */
    public String remark;
    public String rewardTip;
    public String owner;
    public int accompanyFlag;
    /**
     * column0 to column29 mix types: column5, 6, 8, 10, 12, 19, 22 and 26 are int and the rest
     * String, so each setter takes its column's type.
     */
    private String column0;
    private String column1;
    private String column2;
    private String column3;
    private String column4;
    private int column5;
    private int column6;
    private String column7;
    private int column8;
    private String column9;
    private int column10;
    private String column11;
    private int column12;
    private String column13;
    private String column14;
    private String column15;
    private String column16;
    private String column17;
    private String column18;
    private int column19;
    private String column20;
    private String column21;
    private int column22;
    private String column23;
    private String column24;
    private String column25;
    private int column26;
    private String column27;
    private String column28;
    private String column29;
    /**
     * Written by setId, setSongId and setSongUrl with no difference, so the last call wins; getId,
     * getRawId and getSongId all return it, and getFileName falls back to it.
     */
    private String id;
    /**
     * Set by setName and setSongName; read by getName and getSongName, and stands in for a null
     * title in toLocalSong.
     */
    private String name;
    /**
     * Set by setSinger and setSingerName; getArtist returns it only when artistName is null, while
     * getSinger and getSingerName return it as is.
     */
    private String singer;
    /**
     * Written by setCover and setIconUrl, read by getImageUrl and getIconPath; hasIcon is true
     * only when it is neither null nor empty.
     */
    private String cover;
    /**
     * Preferred over accompanyUrl by getFileUrl, returned by getShareUrl, and returned by
     * getMp3PathOrUrl when no file exists at path.
     */
    private String url;
    /**
     * Returned unchanged by getKind, getType and getTypeId; setType is its only setter.
     */
    private int type;
    /**
     * getLrcUrl falls back to this when lyricUrl is null.
     */
    private String lyric;
    private int size;
    /**
     * getMp3PathOrUrl returns it only when a file exists there; getFileName reads it only when
     * localPath is null.
     */
    private String path;
    /**
     * Stored as an int; both text setters parse into it and write 0 on bad input, and getSongTime
     * turns it back into text.
     */
    private int duration;
    private String album;
    private int level;
    private String alias;
    private int flag;
    private String category;
    private String language;
    private String tag;
    private int rank;
    /**
     * toLocalSong uses name instead when this is null.
     */
    private String title;
    /**
     * Written by setDesc and by setDescription, which delegates to it.
     */
    private String desc;
    private String author;
    private String genre;
    /**
     * Copied into the results of both toLocalSong and getPlayInfo.
     */
    private int status;
    private String extra;
    /**
     * Read by getSourceName and copied to comingFrom by toLocalSong.
     */
    private String source;
    private int quality;
    private String origin;
    private int mode;
    private int mark;
    private boolean playable;
    /**
     * Returned by getSongType and copied into the results of both toLocalSong and getPlayInfo.
     */
    private int songType;
    /**
     * Set by setArtistName and setArtist; when non-null it wins over singer in getArtist.
     */
    private String artistName;
    private int singMode;
    /**
     * Separate from downloadStatus; toLocalSong copies only this one.
     */
    private int downloadState;
    /**
     * Read by both getLyricType and getLrcType.
     */
    private int lyricType;
    private String cachePath;
    private String singerId;
    private String payFlag;
    private int sourceType;
    private int state;
    private String lrcPath;
    private String krPath;
    private String iconFile;
    // Free unless a reply prices the song (only the youngsters' list does), as fee starts.
    private String price = "0";
    private int progress;
    /**
     * Starts as "0" like price, so getFee returns "0" until setFee is called.
     */
    private String fee = "0";
    private String song;
    private String orgSong;
    private int orgSongSize;
    private int songSize;
    private String lrc;
    private int lrcSize;
    private String backgroundImage;
    private int backgroundImageSize;
    private String icon;
    private int iconSize;
    private String coverflow;
    private String difficulty;
    private String range;
    private String songTag;
    private String songIndex;
    private String lastUpdate;
    private String essence;
    private String essenceTime;
    private int essenceSize;
    private String artistIndex;
    private String songInitialIndex;
    private String artistFirstIndex;
    private boolean vip;
    private int originalFlag;
    private int restrictFlag;
    private String downloadKey;
    private String playData;
    private int downloadStatus;
    private int originalState;
    private String rankInfo;
    private String fullScore;
    private String recordFlag;
    private String from;
    private int count;
    /**
     * setSongName writes name, not this field; getPlayInfo reads this only when name is null.
     */
    private String songName;
    /**
     * Separate from cover: setCoverUrl writes here, while getImageUrl, getIconPath and hasIcon
     * read cover.
     */
    private String coverUrl;

    public void setColumn0(String column0) {
        this.column0 = column0;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    public void setColumn4(String column4) {
        this.column4 = column4;
    }

    public void setColumn5(int column5) {
        this.column5 = column5;
    }

    public void setColumn6(int column6) {
        this.column6 = column6;
    }

    public void setColumn7(String column7) {
        this.column7 = column7;
    }

    public void setColumn8(int column8) {
        this.column8 = column8;
    }

    public void setColumn9(String column9) {
        this.column9 = column9;
    }

    public void setColumn10(int column10) {
        this.column10 = column10;
    }

    public void setColumn11(String column11) {
        this.column11 = column11;
    }

    public void setColumn12(int column12) {
        this.column12 = column12;
    }

    public void setColumn13(String column13) {
        this.column13 = column13;
    }

    public void setColumn14(String column14) {
        this.column14 = column14;
    }

    public void setColumn15(String column15) {
        this.column15 = column15;
    }

    public void setColumn16(String column16) {
        this.column16 = column16;
    }

    public void setColumn17(String column17) {
        this.column17 = column17;
    }

    public void setColumn18(String column18) {
        this.column18 = column18;
    }

    public void setColumn19(int column19) {
        this.column19 = column19;
    }

    public void setColumn20(String column20) {
        this.column20 = column20;
    }

    public void setColumn21(String column21) {
        this.column21 = column21;
    }

    public void setColumn22(int column22) {
        this.column22 = column22;
    }

    public void setColumn23(String column23) {
        this.column23 = column23;
    }

    public void setColumn24(String column24) {
        this.column24 = column24;
    }

    public void setColumn25(String column25) {
        this.column25 = column25;
    }

    public void setColumn26(int column26) {
        this.column26 = column26;
    }

    public void setColumn27(String column27) {
        this.column27 = column27;
    }

    public void setColumn28(String column28) {
        this.column28 = column28;
    }

    public void setColumn29(String column29) {
        this.column29 = column29;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    /**
     * Same value as getType and getTypeId.
     */
    public int getKind() {
        return type;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Gives artistName when set, else singer; e.g. artistName null and singer "A" yields "A", and
     * the result is null only when both are null.
     */
    public String getArtist() {
        return artistName != null ? artistName : singer;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns id exactly as stored, same as getId and getSongId.
     */
    public String getRawId() {
        return id;
    }

    public void setSingMode(int singMode) {
        this.singMode = singMode;
    }

    public int getSongType() {
        return songType;
    }

    /**
     * Returns url, the same field getFileUrl prefers.
     */
    public String getShareUrl() {
        return url;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getSongId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSongPath() {
        return path;
    }

    public int getLyricType() {
        return lyricType;
    }

    public String getImageUrl() {
        return cover;
    }

    public String getRecommend() {
        return remark;
    }

    /**
     * Decimal text of duration, e.g. 215 gives "215"; never null, and "0" when duration was never
     * set or its parse failed.
     */
    public String getSongTime() {
        return String.valueOf(duration);
    }

    public String getSourceName() {
        return source;
    }

    public String getCachePath() {
        return cachePath;
    }

    /** The accompaniment's address: the list's url, or the detail's accompaniment url. */
    public String getFileUrl() {
        // An empty url still wins over accompanyUrl; only null makes it fall through, and the
        // result is null when both are null.
        return url != null ? url : accompanyUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getSinger() {
        return singer;
    }

    public int getTypeId() {
        return type;
    }

    /** The first commit's callers hand the song's id by this name (the player's 唱这首歌 and rank). */
    public void setSongUrl(String songUrl) {
        // Stores the argument as id, replacing any value from setId or setSongId; url is not
        // touched.
        this.id = songUrl;
    }

    /**
     * Returns name, not the songName field.
     */
    public String getSongName() {
        return name;
    }

    public String getSingerId() {
        return singerId;
    }

    /**
     * Returns singer as stored, ignoring artistName, unlike getArtist.
     */
    public String getSingerName() {
        return singer;
    }

    public void setPayFlag(String payFlag) {
        this.payFlag = payFlag;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns cacheKey, the public field, not a key built from other fields.
     */
    public String getKey() {
        return cacheKey;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public String getKrPath() {
        return krPath;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * 0 after a failed text parse, as well as when never set.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Same value as getImageUrl.
     */
    public String getIconPath() {
        return cover;
    }

    /**
     * Distinct from getIconPath, which reads cover.
     */
    public String getIconFile() {
        return iconFile;
    }

    public String getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Same effect as setId and setSongUrl: writes id.
     */
    public void setSongId(String songId) {
        this.id = songId;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setOrgSong(String orgSong) {
        this.orgSong = orgSong;
    }

    public void setOrgSongSize(int orgSongSize) {
        this.orgSongSize = orgSongSize;
    }

    public void setSongSize(int songSize) {
        this.songSize = songSize;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public void setLrcSize(int lrcSize) {
        this.lrcSize = lrcSize;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBackgroundImageSize(int backgroundImageSize) {
        this.backgroundImageSize = backgroundImageSize;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setCoverflow(String coverflow) {
        this.coverflow = coverflow;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Accepts whole numbers only, unlike setDuration(String): "215.5" gives 0 here but 215 there.
     */
    public void setSongTime(String songTime) {
        try {
            // trim lets " 215 " parse to 215; any text that is not a plain int, such as "3:35",
            // lands in the catch.
            this.duration = Integer.parseInt(songTime.trim());
        } catch (RuntimeException e) {
            // null fails at trim with NullPointerException and lands here too, so the previous
            // duration is replaced by 0 rather than kept.
            this.duration = 0;
        }
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setSongTag(String songTag) {
        this.songTag = songTag;
    }

    public void setSongIndex(String songIndex) {
        this.songIndex = songIndex;
    }

    /** The list position as the song list reply gives it (a number). */
    public void setSongIndex(int songIndex) {
        // e.g. 3 is stored as "3", so getSongIndex gives text whichever overload set it.
        this.songIndex = String.valueOf(songIndex);
    }

    public void setRecommend(String recommend) {
        this.remark = recommend;
    }

    /** The recommend flag as the local song table holds it (a number). */
    public void setRecommend(int recommend) {
        // e.g. 1 is stored as "1", read back through getRecommend like the text overload's value.
        this.remark = String.valueOf(recommend);
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setEssence(String essence) {
        this.essence = essence;
    }

    public void setEssenceTime(String essenceTime) {
        this.essenceTime = essenceTime;
    }

    public void setEssenceSize(int essenceSize) {
        this.essenceSize = essenceSize;
    }

    public void setArtistIndex(String artistIndex) {
        this.artistIndex = artistIndex;
    }

    public void setSongInitialIndex(String songInitialIndex) {
        this.songInitialIndex = songInitialIndex;
    }

    public void setArtistFirstIndex(String artistFirstIndex) {
        this.artistFirstIndex = artistFirstIndex;
    }

    public String getFee() {
        return fee;
    }

    public String getSong() {
        return song;
    }

    public String getOrgSong() {
        return orgSong;
    }

    public int getOrgSongSize() {
        return orgSongSize;
    }

    public int getSongSize() {
        return songSize;
    }

    public String getLrc() {
        return lrc;
    }

    public int getLrcSize() {
        return lrcSize;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int getBackgroundImageSize() {
        return backgroundImageSize;
    }

    /**
     * Returns the icon field set by setIcon, not cover.
     */
    public String getIcon() {
        return icon;
    }

    public int getIconSize() {
        return iconSize;
    }

    public String getCoverflow() {
        return coverflow;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getRange() {
        return range;
    }

    public String getSongTag() {
        return songTag;
    }

    public String getSongIndex() {
        return songIndex;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getEssence() {
        return essence;
    }

    public String getEssenceTime() {
        return essenceTime;
    }

    public int getEssenceSize() {
        return essenceSize;
    }

    public String getArtistIndex() {
        return artistIndex;
    }

    public String getSongInitialIndex() {
        return songInitialIndex;
    }

    public String getArtistFirstIndex() {
        return artistFirstIndex;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * Writes artistName, not singer, so getArtist reflects it while getSinger and getSingerName do
     * not.
     */
    public void setArtist(String artist) {
        this.artistName = artist;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Same value as getLocalPath.
     */
    public String getFilePath() {
        return localPath;
    }

    public int getOriginalFlag() {
        return originalFlag;
    }

    public int getRestrictFlag() {
        return restrictFlag;
    }

    /**
     * The same song as the local (download) lists hold it.
     */
    public LocalSong2 toLocalSong() {
        // Builds a fresh LocalSong2 on each call; later changes to this song's fields do not reach
        // it.
        LocalSong2 local = new LocalSong2();
        local.id = id;
        local.songId = id;
        local.songName = name;
        // Falls back to name when title is null, e.g. title null and name "X" gives "X".
        local.title = title != null ? title : name;
        local.singer = singer;
        local.singerName = singer;
        // Goes through getArtist, so artistName wins here while singer and singerName above take
        // the raw singer.
        local.artist = getArtist();
        local.coverUrl = cover;
        local.songType = songType;
        local.status = status;
        local.downloadState = downloadState;
        local.comingFrom = source;
        // localKey receives localPath, so it is null for a song with no local file recorded.
        local.localKey = localPath;
        return local;
    }

    public boolean hasIcon() {
        // An empty cover counts as no icon, as does null.
        return cover != null && !cover.isEmpty();
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public void setKrPath(String krPath) {
        this.krPath = krPath;
    }

    public void setIconFile(String iconFile) {
        this.iconFile = iconFile;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setOriginalFlag(int originalFlag) {
        this.originalFlag = originalFlag;
    }

    public void setRestrictFlag(int restrictFlag) {
        this.restrictFlag = restrictFlag;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public String getPlayData() {
        return playData;
    }

    public void setPlayData(String playData) {
        this.playData = playData;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getOriginalState() {
        return originalState;
    }

    public void setOriginalState(int originalState) {
        this.originalState = originalState;
    }

    public String getRankInfo() {
        return rankInfo;
    }

    public void setRankInfo(String rankInfo) {
        this.rankInfo = rankInfo;
    }

    public String getFullScore() {
        return fullScore;
    }

    public void setFullScore(String fullScore) {
        this.fullScore = fullScore;
    }

    public void setRecordFlag(String recordFlag) {
        this.recordFlag = recordFlag;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Writes name, the field getName and getSongName read, not the songName field.
     */
    public void setSongName(String songName) {
        this.name = songName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    // Fields of the song-list reply (SongListManager.parseSong and the game entries).
    public String ytVideoId;
    public String ytVideoUrl;
    public boolean ytAvailable;
    public String ytImageStr;
    public int scValue;
    public String hfc;
    public String rewardText;
    public String gamePackageUrl;
    public int gameVersion;
    public int gameType;
    public boolean gameVisible;
    private String score;
    private String audioUrl;
    private int audioSize;
    /**
     * getFileUrl returns this only when url is null.
     */
    private String accompanyUrl;
    private int accompanySize;
    private String toneUrl;
    private int toneSize;
    /**
     * getLrcUrl prefers this over lyric whenever it is non-null.
     */
    private String lyricUrl;
    private int lyricSize;
    private int playCount;
    private String modeList;
    private String tags;
    private int hotValue;
    private String pinyin;
    private String extraInfo;
    private String levelName;
    private boolean sckSong;

    /**
     * Writes singer, the same field as setSinger; getArtist still prefers artistName when that is
     * set.
     */
    public void setSingerName(String singerName) {
        this.singer = singerName;
    }

    // The reply carries the length as text, possibly with decimals ("215.5").
    public void setDuration(String duration) {
        try {
            // Parsing as double then casting truncates toward zero: "215.5" gives 215 and "-2.9"
            // gives -2; out-of-range values clamp to Integer.MAX_VALUE or MIN_VALUE and "NaN"
            // becomes 0.
            setDuration((int) Double.parseDouble(duration));
        } catch (NumberFormatException | NullPointerException e) {
            // null makes parseDouble throw NullPointerException and unparsable text
            // NumberFormatException; both reset duration to 0 instead of keeping its old value.
            setDuration(0);
        }
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAudioSize(int audioSize) {
        this.audioSize = audioSize;
    }

    public void setAccompanyUrl(String accompanyUrl) {
        this.accompanyUrl = accompanyUrl;
    }

    public void setAccompanySize(int accompanySize) {
        this.accompanySize = accompanySize;
    }

    public void setToneUrl(String toneUrl) {
        this.toneUrl = toneUrl;
    }

    public void setToneSize(int toneSize) {
        this.toneSize = toneSize;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public void setLyricSize(int lyricSize) {
        this.lyricSize = lyricSize;
    }

    // The song's picture, as getImageUrl gives it back.
    public void setIconUrl(String iconUrl) {
        // Shares cover with setCover, so whichever runs last decides the picture.
        this.cover = iconUrl;
    }

    public void setAlbumName(String albumName) {
        // Delegates to setAlbum; both write album, read by getAlbum.
        setAlbum(albumName);
    }

    public void setDescription(String description) {
        // Delegates to setDesc, the same desc field.
        setDesc(description);
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setModeList(String modeList) {
        this.modeList = modeList;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setHotValue(int hotValue) {
        this.hotValue = hotValue;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setSckSong(boolean sckSong) {
        this.sckSong = sckSong;
    }

    public String originalUrl;
    public int originalSize;
    public String hqUrl;
    public int hqSize;
    public String mvUrl;
    public int mvSize;
    public String updateTime;
    public String version;
    public String albumId;
    public String scoreUrl;
    public int scoreSize;
    public String style;
    public String createTime;
    /**
     * Public, also written by setScoreEnabled and read by getSupportScore.
     */
    public boolean scoreEnabled;
    public int sortIndex;
    /** Id of the separated-vocal track the chorus player fetches (empty when none). */
    public String elsaVioId;

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setOriginalSize(int originalSize) {
        this.originalSize = originalSize;
    }

    public void setHqUrl(String hqUrl) {
        this.hqUrl = hqUrl;
    }

    public void setHqSize(int hqSize) {
        this.hqSize = hqSize;
    }

    public void setMvUrl(String mvUrl) {
        this.mvUrl = mvUrl;
    }

    public void setMvSize(int mvSize) {
        this.mvSize = mvSize;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setScoreUrl(String scoreUrl) {
        this.scoreUrl = scoreUrl;
    }

    public void setScoreSize(int scoreSize) {
        this.scoreSize = scoreSize;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setScoreEnabled(boolean scoreEnabled) {
        this.scoreEnabled = scoreEnabled;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /** The YouTube video id the song is sung over. */
    public String getVideoId() {
        // Null until ytVideoId is assigned; there is no setter for it.
        return ytVideoId;
    }

    /**
     * Same value as getLyricType.
     */
    public int getLrcType() {
        return lyricType;
    }

    /**
     * Returns scoreEnabled, which callers may also read directly.
     */
    public boolean getSupportScore() {
        return scoreEnabled;
    }

    /** Name of the downloaded file: the last segment of its local path, else the song id. */
    public String getFileName() {
        // localPath wins whenever it is non-null, even if empty, in which case the id is returned
        // rather than a name taken from path.
        String p = localPath != null ? localPath : path;
        if (p == null || p.isEmpty()) {
            // May return null when id is unset as well.
            return id;
        }
        // Keeps the text after the last '/': "/a/b/c.mp3" gives "c.mp3", a name with no '/' is
        // returned whole, and a path ending in '/' gives an empty string.
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** What the player needs to play this song. */
    public SongInfo getPlayInfo() {
        // A new SongInfo per call; fields not set below keep Java defaults.
        SongInfo info = new SongInfo();
        info.setSongId(id);
        // name wins; songName is only consulted when name is null.
        info.setSongName(name != null ? name : songName);
        // Uses singer directly, not getArtist, so artistName is not carried over.
        info.setArtist(singer);
        info.setSongType(songType);
        info.setStatus(status);
        // localPath, not path, becomes the play path, so it is null when no local path was
        // recorded.
        info.setPlayPath(localPath);
        return info;
    }

    /** The lyric's address: the detail's lyric url, or the list's lyric (its address too). */
    public String getLrcUrl() {
        // lyricUrl wins when non-null, even if empty; otherwise lyric, which may also be null.
        return lyricUrl != null ? lyricUrl : lyric;
    }

    /** The downloaded mp3's path when the file is there, otherwise its url. */
    public String getMp3PathOrUrl() {
        // Checks the disk on every call; a null path or a missing file falls through to url, which
        // may itself be null.
        if (path != null && new java.io.File(path).exists()) {
            return path;
        }
        return url;
    }
}
