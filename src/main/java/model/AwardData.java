/*
 * Mutable record of one completed singing: the song and singer, timings, score, reward item, file
 * location and upload, share and backup states, filled through setters and public fields.
 * toDataString turns it into one JSON string for storage; every field except songInfo goes in
 * under a key equal to its field name. Several fields look alike but are independent, such as
 * duration, recTimeLen and recordLength, status and state, lyricType and lrcType, or id, localId,
 * recordId and onlineId, and setting one never updates another. No setter validates its value.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A finished singing: the song sung, how it was sung and scored, and the record's upload and play state.
 */
public class AwardData implements Serializable {
    /**
     * Public fields are read and written by callers directly, with no accessor, yet toDataString
     * writes them like the private ones.
     */
    public String lotteryText;
    public int songTime;
    public int singTime;
    /**
     * A long, so toDataString writes it as a JSON number without narrowing it to int; recordTime
     * is handled the same way.
     */
    public long beginSongTime;
    /** Length of the recording in seconds, shown by the play screen in edit mode. */
    public int recTimeLen;
    /** The reward won with this result, as receiveAward sends it back to claim it. */
    public String itemId;
    public String itemName;
    public int itemType;
    public int itemCount;
    public int itemValue;
    public int extraValue;
    public int extraFlag;
    /**
     * An int kept apart from recTimeLen and from the text field recordLength; a caller must update
     * each of them it relies on.
     */
    private int duration;
    private String fileName;
    private int source;
    private String storeDir;
    private String lyrics;
    private int score;
    private int singType;
    private String songName;
    private String singerId;
    private String currentUserId;
    private String coverUrl;
    private int sourceType;
    private String orgRecId;
    /**
     * Written by toDataString like every other field, so the value it holds when the record is
     * saved ends up in the stored JSON.
     */
    private boolean selected;
    private String songId;
    private int type;
    private String recordId;
    private String mid;
    private String chorusId;
    private int status;
    /**
     * downloaded, favorite, state, locked, lyricType, filePath and shareAction have setters but no
     * getters in this class, so toDataString is the only shown place their values are read.
     */
    private int downloaded;
    private boolean favorite;
    private String artist;
    private String time;
    private int flag;
    private int lyricType;
    private String title;
    /**
     * artist and author are separate fields with separate keys; neither falls back to the other.
     */
    private String author;
    private String id;
    private int uploadState;
    private int playType;
    private String localId;
    private int state;
    private boolean locked;
    /**
     * The one field toDataString leaves out, so the stored JSON holds none of this object's data
     * and only the flat fields such as songId and songName describe the song there.
     */
    private SongInfo songInfo;
    private int recordType;
    private String filePath;
    private String onlineId;
    private int uploadType;
    private int shareAction;
    private String recordLength;
    private int completeFlag;
    private int backupState;
    private int shareState;
    private boolean magicEdited;
    private int singMode;
    public long recordTime;
    /**
     * Separate from lyricType: both are written, under "lrcType" and "lyricType", and neither
     * setter touches the other.
     */
    private int lrcType;
    private String ef;

    public int getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSource() {
        return source;
    }

    public String getStoreDir() {
        return storeDir;
    }

    public String getLyrics() {
        return lyrics;
    }

    public int getScore() {
        return score;
    }

    public int getSingType() {
        return singType;
    }

    public String getSongName() {
        return songName;
    }

    public String getSingerId() {
        return singerId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getOrgRecId() {
        return orgRecId;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSongId() {
        return songId;
    }

    public int getType() {
        return type;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getMid() {
        return mid;
    }

    public String getChorusId() {
        return chorusId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getArtist() {
        return artist;
    }

    public String getTime() {
        return time;
    }

    public int getFlag() {
        return flag;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    public String getTitle() {
        // title is stored apart from songName, and this getter never falls back to it.
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getId() {
        return id;
    }

    public int getUploadState() {
        return uploadState;
    }

    public int getPlayType() {
        return playType;
    }

    public String getLocalId() {
        return localId;
    }

    public void setState(int state) {
        // state is independent of status; both are written, under "state" and "status".
        this.state = state;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public SongInfo getSongInfo() {
        return songInfo;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setFilePath(String filePath) {
        // Kept apart from storeDir and fileName; nothing here joins those two into filePath, so
        // all three are saved exactly as given.
        this.filePath = filePath;
    }

    /**
     * The record as JSON text, one key per field, for the local record store.
     */
    public String toDataString() {
        // A fresh object on each call, so no key from an earlier call carries over.
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so unset String fields are absent from the
            // output rather than written as null, and readers must treat a missing key as unset.
            // For example score 87, songName "Hymn" and a null artist give "score":87 and
            // "songName":"Hymn" but no "artist" key.
            json.put("lotteryText", lotteryText);
            json.put("songTime", songTime);
            json.put("singTime", singTime);
            json.put("beginSongTime", beginSongTime);
            json.put("duration", duration);
            json.put("fileName", fileName);
            json.put("source", source);
            json.put("storeDir", storeDir);
            json.put("lyrics", lyrics);
            json.put("score", score);
            json.put("singType", singType);
            json.put("songName", songName);
            json.put("singerId", singerId);
            json.put("currentUserId", currentUserId);
            json.put("coverUrl", coverUrl);
            json.put("sourceType", sourceType);
            json.put("orgRecId", orgRecId);
            // Booleans go in as JSON true or false and ints and longs as JSON numbers, with no
            // conversion to text.
            json.put("selected", selected);
            json.put("songId", songId);
            json.put("type", type);
            json.put("recordId", recordId);
            json.put("mid", mid);
            json.put("chorusId", chorusId);
            json.put("status", status);
            json.put("downloaded", downloaded);
            json.put("favorite", favorite);
            json.put("artist", artist);
            json.put("time", time);
            json.put("flag", flag);
            json.put("lyricType", lyricType);
            json.put("title", title);
            json.put("author", author);
            // id, localId, recordId, onlineId, orgRecId and chorusId are written as separate keys;
            // nothing here derives one from another.
            json.put("id", id);
            json.put("uploadState", uploadState);
            json.put("playType", playType);
            json.put("localId", localId);
            json.put("state", state);
            json.put("locked", locked);
            json.put("recordType", recordType);
            json.put("filePath", filePath);
            json.put("recTimeLen", recTimeLen);
            json.put("itemId", itemId);
            json.put("itemName", itemName);
            json.put("itemType", itemType);
            json.put("itemCount", itemCount);
            json.put("itemValue", itemValue);
            json.put("extraValue", extraValue);
            json.put("extraFlag", extraFlag);
            json.put("onlineId", onlineId);
            json.put("uploadType", uploadType);
            json.put("shareAction", shareAction);
            json.put("recordLength", recordLength);
            json.put("completeFlag", completeFlag);
            json.put("backupState", backupState);
            json.put("shareState", shareState);
            json.put("magicEdited", magicEdited);
            json.put("singMode", singMode);
            json.put("recordTime", recordTime);
            json.put("lrcType", lrcType);
            json.put("ef", ef);
        } catch (JSONException e) {
            // Every key is a non-null literal and no value is a double, so this branch is not
            // reached in practice; rethrowing unchecked lets callers use toDataString without a
            // try block.
            throw new IllegalStateException(e);
        }
        // Compact text with no line breaks, so the whole record fits in one stored string.
        return json.toString();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStoreDir(String storeDir) {
        this.storeDir = storeDir;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSingType(int singType) {
        this.singType = singType;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setOrgRecId(String orgRecId) {
        this.orgRecId = orgRecId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setChorusId(String chorusId) {
        this.chorusId = chorusId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void setShareAction(int shareAction) {
        this.shareAction = shareAction;
    }

    public String getRecordLength() {
        return recordLength;
    }

    public void setRecordLength(String recordLength) {
        // Text rather than a number, so toDataString writes it as a JSON string, or leaves the key
        // out when it is null.
        this.recordLength = recordLength;
    }

    public int getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }

    public int getBackupState() {
        return backupState;
    }

    public void setBackupState(int backupState) {
        this.backupState = backupState;
    }

    public int getShareState() {
        return shareState;
    }

    public void setShareState(int shareState) {
        this.shareState = shareState;
    }

    public boolean isMagicEdited() {
        return magicEdited;
    }

    public void setMagicEdited(boolean magicEdited) {
        this.magicEdited = magicEdited;
    }

    public int getSingMode() {
        return singMode;
    }

    public void setSingMode(int singMode) {
        this.singMode = singMode;
    }

    public int getLrcType() {
        return lrcType;
    }

    public void setLrcType(int lrcType) {
        this.lrcType = lrcType;
    }

    public String getEf() {
        return ef;
    }

    public void setEf(String ef) {
        // Stored as given; when null its key is left out of the JSON like any other unset String.
        this.ef = ef;
    }
}
