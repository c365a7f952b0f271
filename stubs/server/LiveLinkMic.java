// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONObject;

/**
 * The room part's link-mic check, asked before a member requests the mic of the song on stage
 * (RoomApi.checkLinkMicPermission: roomId, userId, iid, songId, songType, encrypted; LiveActivity's
 * checkUserRelation sends room_id, uid, iid, song_id, song_type; a check without a song is told
 * whether the user is in the room). The sealed reply's "a" 1 lets the request go to the
 * room engine; 0 refuses with "m" (no such room or user, on the room's blacklist) and 2 shows "m"
 * as a tip (a song not in the catalogue; songId -1 is the singer's own recording).
 */
final class LiveLinkMic {
    private LiveLinkMic() {
    }

    static void register() {
        Server.route("/api/CheckUserRelLm", LiveLinkMic::check);
        Server.route("/api/CheckUserRelUser", LiveLinkMic::kick);
        Server.route("/api/CheckUserRelSong", LiveLinkMic::song);
    }

    /**
     * Whether kickUserId may remove kickedUserId from the room (RoomApi.checkKickPermission and
     * the audience list's remove, sealed): "a" 1 for the room's owner removing another user, else
     * 0 with "m".
     */
    private static Reply kick(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        String kicker = request.first("kickUserId");
        String kicked = request.first("kickedUserId");
        String refusal = room == null ? "房间不存在"
                : !kicker.equals(room.owner) || kicked.isEmpty() || kicked.equals(kicker) ? "您没有权限进行该操作" : null;
        return LiveSing.sealed(new JSONObject().put("a", refusal == null ? 1 : 0).put("o", refusal == null ? 0 : 1)
                .put("m", refusal == null ? "" : refusal));
    }

    /**
     * Whether userId may take songUserId's song songId off the queue (opType 0) or end it as the
     * current song (opType 1) (RoomApi.checkDeleteSongPermission and the audience list's song menu,
     * sealed): "a" 1 for the room's owner on any song and for a member of the room on their own
     * song, else 0 with "m".
     */
    private static Reply song(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        String userId = request.userId();
        boolean allowed = room != null && userId != null && (userId.equals(room.owner)
                || LiveSing.member(room, userId) && userId.equals(request.first("songUserId")));
        String refusal = room == null ? "房间不存在" : allowed ? null : "1".equals(request.first("opType")) ? "您没有权限切麦" : "您没有权限删除排麦";
        return LiveSing.sealed(new JSONObject().put("a", allowed ? 1 : 0).put("o", allowed ? 0 : 1)
                .put("m", allowed ? "" : refusal));
    }

    private static Reply check(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        String userId = request.userId();
        String songId = request.first("songId", "song_id");
        String refusal = null;
        int flag = 0;
        if (room == null) {
            refusal = "房间不存在";
        } else if (Users.get(userId) == null) {
            refusal = "用户不存在";
        } else if (room.blacklist.contains(userId)) {
            refusal = "你已被加入该房间黑名单";
        } else if (songId == null) {
            flag = LiveSing.member(room, userId) ? 1 : 0;
            refusal = flag == 1 ? null : "请先进入房间";
        } else if (!"-1".equals(songId) && !SongService.SONGS.containsKey(songId)) {
            refusal = "歌曲不存在";
            flag = 2;
        } else {
            flag = 1;
        }
        JSONObject reply = new JSONObject().put("a", flag).put("o", flag == 1 ? 0 : 1).put("m", refusal == null ? "" : refusal);
        return LiveSing.sealed(reply);
    }
}
