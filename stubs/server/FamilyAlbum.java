// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's replacement: the users' photo albums (photos, their order, comments,
 * replies and likes; data/album_photos.tsv, album_comments.tsv) and song albums
 * (data/song_albums.tsv). Uploaded pictures are kept as sent and served back.
 */
final class FamilyAlbum {
    static final class Photo {
        final String id;
        final String owner;
        final String name;
        final String date;
        final Set<String> likes = Collections.synchronizedSet(new LinkedHashSet<>());
        /** id, user, content. */
        final List<String[]> comments = new CopyOnWriteArrayList<>();

        Photo(String id, String owner, String name, String date) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.date = date;
        }

        String url() {
            return Server.base() + "/s6/album/" + name + ".png";
        }

        String thumb() {
            return Server.base() + "/s6/album/" + name + "_s.png";
        }
    }

    static final class SongAlbum {
        final String id;
        final String owner;
        String name;
        String intro;
        final List<String> records = new CopyOnWriteArrayList<>();

        SongAlbum(String id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /** Each user's photos in album order. */
    static final Map<String, List<Photo>> PHOTOS = Collections.synchronizedMap(new LinkedHashMap<>());
    static final Map<String, SongAlbum> SONG_ALBUMS = Collections.synchronizedMap(new LinkedHashMap<>());
    static final Map<String, byte[]> UPLOADED = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final AtomicInteger NEXT_ID = new AtomicInteger(52000);

    private FamilyAlbum() {
    }

    static void register() {
        for (String line : Server.data("album_photos.tsv")) {
            String[] f = line.split("\t", -1);
            Photo photo = new Photo(f[0], f[1], f[2], f[3]);
            for (String liker : f[4].split(",")) {
                if (!liker.isEmpty()) {
                    photo.likes.add(liker);
                }
            }
            photos(f[1]).add(photo);
        }
        for (String line : Server.data("album_comments.tsv")) {
            String[] f = line.split("\t", -1);
            find(f[0]).comments.add(new String[]{String.valueOf(NEXT_ID.incrementAndGet()), f[1], f[2]});
        }
        for (String line : Server.data("song_albums.tsv")) {
            String[] f = line.split("\t", -1);
            SongAlbum album = new SongAlbum(f[0], f[1]);
            album.name = f[2];
            album.intro = f[3];
            for (String record : f[4].split(",")) {
                if (!record.isEmpty()) {
                    album.records.add(record);
                }
            }
            SONG_ALBUMS.put(album.id, album);
        }
        Server.prefix("/s6/album/", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace("_s.png", ".png");
            byte[] sent = UPLOADED.get(name.replace(".png", ""));
            return Reply.bytes("image/png", sent != null ? sent : Media.png(96, 96, Media.colourOf(name)));
        });
        Server.route("/api/GetUserPhotoList", FamilyAlbum::photoList);
        Server.route("/api/UploadAlbumPhoto", FamilyAlbum::upload);
        Server.route("/api/GetAlbumInfo", FamilyAlbum::info);
        Server.route("/api/DelAlbum", FamilyAlbum::delete);
        Server.route("/api/DelAlbumPhoto", FamilyAlbum::deletePhoto);
        Server.route("/api/SaveAlbumPhotoOrder", FamilyAlbum::saveOrder);
        Server.route("/api/GetAlbumCommentList", FamilyAlbum::comments);
        Server.route("/api/GetAlbumZanList", FamilyAlbum::likes);
        Server.route("/api/AddAlbumZan", req -> like(req, true));
        Server.route("/api/CancelAlbumZan", req -> like(req, false));
        Server.route("/api/AddAlbumComment", FamilyAlbum::comment);
        Server.route("/api/ReplyAlbumComment", FamilyAlbum::comment);
        Server.route("/api/DelAlbumComment", FamilyAlbum::deleteComment);
        Server.route("/api/GetUserAlbumList", FamilyAlbum::songAlbums);
        Server.route("/api/SaveAlbum", FamilyAlbum::saveSongAlbum);
        Server.route("/api/AddAlbumRecord", FamilyAlbum::addRecord);
    }

    static List<Photo> photos(String userId) {
        return PHOTOS.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>());
    }

    static Photo find(String id) {
        synchronized (PHOTOS) {
            for (List<Photo> list : PHOTOS.values()) {
                for (Photo photo : list) {
                    if (photo.id.equals(id) || id.endsWith("/s6/album/" + photo.name + ".png")) {
                        return photo;
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject o(Object code) throws Exception {
        return new JSONObject().put("o", code);
    }

    private static Reply photoList(Request req) throws Exception {
        if (Users.get(req.param("user_id")) == null) {
            return Reply.json(o(1).put("m", "用户不存在"));
        }
        JSONArray rows = new JSONArray();
        for (Photo photo : photos(req.param("user_id"))) {
            rows.put(new JSONObject().put("a1", photo.url()).put("a2", photo.thumb()).put("a3", photo.id));
        }
        return Reply.json(o(0).put("a", rows));
    }

    /**
     * The account a user_id or user_token names: an id, or the token the sign-in keeps under the
     * account's "token" field (AlbumUploadActivity and AlbumPictureCommentActivity send the token).
     */
    private static Users.User user(Request req) {
        String key = req.first("user_id", "user_token");
        Users.User user = Users.get(key);
        if (user == null && !key.isEmpty()) {
            for (Users.User each : Users.all()) {
                if (key.equals(each.fields.get("token"))) {
                    return each;
                }
            }
        }
        return user;
    }

    // ?user_id or user_token[&desc], the picture as the body: "status|url|thumbUrl|photoId"
    private static Reply upload(Request req) {
        Users.User user = user(req);
        if (user == null) {
            return Reply.text("4");
        }
        if (req.body.length == 0) {
            return Reply.text("2");
        }
        if (photos(user.id).size() >= 30) {
            return Reply.text("3");
        }
        String id = String.valueOf(NEXT_ID.incrementAndGet());
        Photo photo = new Photo(id, user.id, "up" + id, FamilyService.today());
        UPLOADED.put(photo.name, req.body);
        photos(user.id).add(0, photo);
        return Reply.text("0|" + photo.url() + "|" + photo.thumb() + "|" + id);
    }

    // ?album_id&user_id: a photo ({"a": {...}}) or a song album ({"a": [records]})
    private static Reply info(Request req) throws Exception {
        String id = req.param("album_id");
        String userId = req.param("user_id");
        SongAlbum album = SONG_ALBUMS.get(id);
        if (album != null) {
            JSONArray rows = new JSONArray();
            for (String record : album.records) {
                rows.put(new JSONObject().put("id", record).put("name", FamilyFeed.songName(record))
                        .put("singer", "").put("user_id", album.owner).put("nick", FamilyService.name(album.owner))
                        .put("cover", FamilyService.pic("song" + record)));
            }
            return Reply.json(o("0").put("a", rows).put("m", album.name));
        }
        Photo photo = find(id);
        if (photo == null) {
            return Reply.json(o(1).put("m", "该照片已被删除"));
        }
        return Reply.json(o(0).put("a", new JSONObject().put("a1", photo.id).put("a2", photo.url()).put("a3", photo.owner)
                .put("a4", FamilyService.name(photo.owner)).put("a5", FamilyService.pic("user" + photo.owner))
                .put("a6", photo.date).put("a7", photo.comments.size()).put("a8", photo.likes.size())
                .put("a9", photo.likes.contains(userId) ? "1" : "0")));
    }

    // ?album_id&user_id: a photo, or song albums joined by "|", of their owner
    private static Reply delete(Request req) throws Exception {
        String userId = req.param("user_id");
        Photo photo = find(req.param("album_id"));
        if (photo != null) {
            if (!photo.owner.equals(userId)) {
                return Reply.json(o(2).put("m", "只能删除自己的照片"));
            }
            photos(photo.owner).remove(photo);
            return Reply.json(o(0));
        }
        int deleted = 0;
        for (String id : req.param("album_id").split("\\|")) {
            SongAlbum album = SONG_ALBUMS.get(id);
            if (album != null && album.owner.equals(userId)) {
                SONG_ALBUMS.remove(id);
                deleted++;
            }
        }
        return Reply.json(deleted > 0 ? o("0") : o("1").put("m", "专辑不存在或不是你的专辑"));
    }

    // ?url&user_id
    private static Reply deletePhoto(Request req) throws Exception {
        Photo photo = find(req.param("url"));
        if (photo == null || !photo.owner.equals(req.param("user_id"))) {
            return Reply.json(o(1).put("m", "照片不存在"));
        }
        photos(photo.owner).remove(photo);
        return Reply.json(o(0));
    }

    // ?user_id&urls (joined by "|"): every url must be one of the user's photos
    private static Reply saveOrder(Request req) throws Exception {
        List<Photo> list = photos(req.param("user_id"));
        List<Photo> ordered = new ArrayList<>();
        for (String url : req.param("urls").split("\\|")) {
            Photo photo = find(url);
            if (photo == null || !list.contains(photo) || ordered.contains(photo)) {
                return Reply.json(o(1).put("m", "照片顺序有误"));
            }
            ordered.add(photo);
        }
        for (Photo photo : list) {
            if (!ordered.contains(photo)) {
                ordered.add(photo);
            }
        }
        list.clear();
        list.addAll(ordered);
        return Reply.json(o(0));
    }

    private static Reply users(List<String[]> rows, Request req) throws Exception {
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            String[] row = rows.get(i);
            items.put(new JSONObject().put("a1", row[0]).put("a2", row[1]).put("a3", FamilyService.name(row[1]))
                    .put("a4", row[2]).put("a5", FamilyService.pic("user" + row[1])));
        }
        return Reply.json(o(0).put("a", items).put("np", rows.size() > page * size ? "1" : "0"));
    }

    private static Reply comments(Request req) throws Exception {
        Photo photo = find(req.param("album_id"));
        return photo == null ? Reply.json(o(1)) : users(photo.comments, req);
    }

    private static Reply likes(Request req) throws Exception {
        Photo photo = find(req.param("album_id"));
        if (photo == null) {
            return Reply.json(o(1));
        }
        List<String[]> rows = new ArrayList<>();
        for (String liker : new ArrayList<>(photo.likes)) {
            rows.add(new String[]{liker, liker, ""});
        }
        return users(rows, req);
    }

    // ?album_id&user_id: 0 done, 1 no such photo, 3 already liked, 4 not signed in, 5 not liked
    private static Reply like(Request req, boolean add) throws Exception {
        Photo photo = find(req.param("album_id"));
        String userId = req.param("user_id");
        if (Users.get(userId) == null) {
            return Reply.json(o(4));
        }
        if (photo == null) {
            return Reply.json(o(1));
        }
        if (add) {
            return Reply.json(o(photo.likes.add(userId) ? 0 : 3));
        }
        return Reply.json(o(photo.likes.remove(userId) ? 0 : 5));
    }

    // ?user_id&album_id&content[&comment_id&to_user_id]: a reply is stored as "回复 name：content"
    private static Reply comment(Request req) throws Exception {
        Photo photo = find(req.param("album_id"));
        Users.User user = user(req);
        String content = req.param("content").trim();
        if (user == null) {
            return Reply.json(o(4));
        }
        String userId = user.id;
        if (photo == null) {
            return Reply.json(o(1));
        }
        if (content.isEmpty()) {
            return Reply.json(o(2));
        }
        String to = req.param("to_user_id");
        if (!to.isEmpty()) {
            content = "回复 " + FamilyService.name(to) + "：" + content;
        }
        photo.comments.add(new String[]{String.valueOf(NEXT_ID.incrementAndGet()), userId, content});
        return Reply.json(o(0));
    }

    // ?comment_id
    private static Reply deleteComment(Request req) throws Exception {
        String id = req.param("comment_id");
        synchronized (PHOTOS) {
            for (List<Photo> list : PHOTOS.values()) {
                for (Photo photo : list) {
                    for (String[] comment : photo.comments) {
                        if (comment[0].equals(id)) {
                            photo.comments.remove(comment);
                            return Reply.json(o(0));
                        }
                    }
                }
            }
        }
        return Reply.json(o(1));
    }

    // ?user_id&page&page_size
    private static Reply songAlbums(Request req) throws Exception {
        String userId = req.param("user_id");
        if (Users.get(userId) == null) {
            return Reply.json(o("1").put("m", "用户不存在"));
        }
        JSONArray rows = new JSONArray();
        synchronized (SONG_ALBUMS) {
            for (SongAlbum album : SONG_ALBUMS.values()) {
                if (album.owner.equals(userId)) {
                    rows.put(new JSONObject().put("id", album.id).put("name", album.name).put("intro", album.intro)
                            .put("desc", album.records.size() + "首").put("cover", "album" + album.id + ".png")
                            .put("count", album.records.size()));
                }
            }
        }
        return Reply.json(o("0").put("u", Server.base() + "/s6/pic/").put("np", "0").put("a", rows));
    }

    // ?user_id&name&intro[&album_id]
    private static Reply saveSongAlbum(Request req) throws Exception {
        String userId = req.param("user_id");
        String name = req.param("name").trim();
        if (Users.get(userId) == null) {
            return Reply.json(o("1").put("m", "请先登录"));
        }
        if (name.isEmpty()) {
            return Reply.json(o("2").put("m", "专辑名称不能为空"));
        }
        SongAlbum album;
        if (!req.param("album_id").isEmpty()) {
            album = SONG_ALBUMS.get(req.param("album_id"));
            if (album == null || !album.owner.equals(userId)) {
                return Reply.json(o("3").put("m", "专辑不存在"));
            }
        } else {
            album = new SongAlbum(String.valueOf(NEXT_ID.incrementAndGet()), userId);
            SONG_ALBUMS.put(album.id, album);
        }
        album.name = name;
        album.intro = req.param("intro");
        return Reply.json(o("0"));
    }

    // ?user_id&album_id&record_id
    private static Reply addRecord(Request req) throws Exception {
        SongAlbum album = SONG_ALBUMS.get(req.param("album_id"));
        if (album == null || !album.owner.equals(req.param("user_id"))) {
            return Reply.json(o("1").put("m", "专辑不存在"));
        }
        if (!FamilyFeed.SONGS.containsKey(req.param("record_id")) && !SongRecords.RECORDS.containsKey(req.param("record_id"))) {
            return Reply.json(o("3").put("m", "作品不存在"));
        }
        if (album.records.contains(req.param("record_id"))) {
            return Reply.json(o("2").put("m", "作品已在专辑中"));
        }
        album.records.add(req.param("record_id"));
        return Reply.json(o("0"));
    }
}
