package app.chorus.download;

import java.util.HashMap;
import java.util.Map;

import account.LikeHistory;
import app.util.Prefs;
import model.SongInfo;
import song.LyricsInfo;
import song.SongDetail;

/**
 * State of the online player kept across screens: the song a list screen last sent to the player
 * and the photo lists saved per singer.
 */
public class NetworkInit {
    private static NetworkInit instance;

    private String songId;
    private String songName;
    private final Map<String, SongDetail> songDetails = new HashMap<>();
    private final Map<String, LyricsInfo> users = new HashMap<>();

    public static synchronized NetworkInit getInstance() {
        if (instance == null) {
            instance = new NetworkInit();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** The id of the song a list screen last handed to the player. */
    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * Stores a singer's photo list ("id&url&name&sortKey" entries joined by "|") under the
     * singer's user id, so it survives a restart.
     */
    public void save(String userId, String data) {
        if (userId == null || userId.trim().length() == 0) {
            return;
        }
        Prefs.putString("ALBUM_PHOTO_LIST_" + userId, data);
    }

    /** Whether the signed-in user has already liked (praised) the song. */
    public boolean isPraised(String songId) {
        return LikeHistory.getInstance().contains(songId);
    }

    /** A song the user has liked cannot be supported again. */
    public boolean isSupported(String songId) {
        return isPraised(songId);
    }

    /** Keeps the details of a song the player loaded, for the next time it opens that song. */
    public synchronized void saveSongDetail(SongDetail detail) {
        if (detail != null && detail.getSongId() != null) {
            songDetails.put(detail.getSongId(), detail);
        }
    }

    /** The kept details of a song as the player's song info, or null when none are kept. */
    public synchronized SongInfo getSongDetail(String songId) {
        SongDetail detail = songId == null ? null : songDetails.get(songId);
        if (detail == null) {
            return null;
        }
        SongInfo info = new SongInfo();
        info.setSongId(detail.getSongId());
        info.setSongName(detail.getSongName());
        info.setNickName(detail.getNickname());
        info.setSongType(detail.getSongType());
        info.setSourceUrl(detail.getSourceUrl());
        info.setSourceId(detail.getSourceId());
        return info;
    }

    /** Keeps a singer's name and avatar by user id. */
    public synchronized void saveUser(LyricsInfo user) {
        if (user != null && user.getUserId() != null) {
            users.put(user.getUserId(), user);
        }
    }

    /** The kept singer with this user id, or null. */
    public synchronized LyricsInfo getUser(String userId) {
        return userId == null ? null : users.get(userId);
    }

    /** Renames a kept user and sets the avatar; a user not kept yet is added. */
    public synchronized void updateUser(String userId, String nickname, String avatarUrl) {
        if (userId == null) {
            return;
        }
        LyricsInfo user = users.get(userId);
        if (user == null) {
            user = new LyricsInfo();
            user.setUserId(userId);
            users.put(userId, user);
        }
        user.setNickname(nickname);
        user.setAvatarUrl(avatarUrl);
    }
}
