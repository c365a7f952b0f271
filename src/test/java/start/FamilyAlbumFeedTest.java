package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import album.AlbumService;
import api.AlbumManager;
import app.api.AlbumDataModel;
import app.api.RecordApi;
import app.api.ServerApi;
import app.common.ReportInfo;
import comment.Comment;
import model.AlbumComment;
import model.AlbumPhoto;
import model.ShareRecord;

/**
 * The album, status feed and song comment jobs of part S6 through the app's API classes against
 * stubs/server: photos and their upload, order, likes and comments, song albums, a user's statuses,
 * a share's comments, replies and reposts, complaints and shielding, and song comments.
 */
@RunWith(AppTestRunner.class)
public class FamilyAlbumFeedTest {

    private static String newUser(String nickname) {
        server.Users.User user = server.Users.create();
        user.nickname = nickname;
        return user.id;
    }

    @Test
    public void uploadedPhotosJoinTheAlbumAndKeepTheirOrder() throws Exception {
        String user = newUser("Poplar");
        File picture = new File(System.getProperty("java.io.tmpdir"), "s6-photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(server.Media.png(8, 8, 0x3366cc));
        }
        AlbumService album = new AlbumService();

        assertEquals(2, album.getAlbums("100001").size());
        assertTrue(album.uploadPhoto(user, picture.getPath()).startsWith("0|"));
        assertTrue(album.uploadPhoto(user, picture.getPath()).startsWith("0|"));
        assertEquals("4", album.uploadPhoto("999", picture.getPath()));
        ArrayList<AlbumPhoto> photos = album.getAlbums(user);
        AlbumManager manager = new AlbumManager();
        assertEquals(0, manager.saveOrder(user, photos.get(1).getUrl() + "|" + photos.get(0).getUrl()));
        assertEquals(photos.get(1).getId(), album.getAlbums(user).get(0).getId());
        assertEquals(1, manager.saveOrder(user, "http://elsewhere/none.png"));
        assertEquals(0, manager.deletePhoto(photos.get(0).getUrl(), user));
        assertEquals(1, album.getAlbums(user).size());
    }

    @Test
    public void aPhotoIsLikedOnceAndUnlikedOnce() throws Exception {
        String user = newUser("Maplet");
        AlbumManager manager = new AlbumManager();
        AlbumPhoto photo = new AlbumPhoto();

        assertEquals(0, manager.loadAlbum("51003", user, photo));
        assertEquals(0, manager.thumbUp("51003", user, photo));
        assertEquals(3, manager.thumbUp("51003", user, null));
        assertEquals(1, manager.getThumbUpUsers("51003", 1).size());
        assertEquals(0, manager.cancelThumbUp("51003", user, photo));
        assertEquals(5, manager.cancelThumbUp("51003", user, null));
        assertEquals(1, manager.loadAlbum("59999", user, new AlbumPhoto()));
    }

    @Test
    public void photoCommentsTakeRepliesAndDeletes() throws Exception {
        AlbumManager manager = new AlbumManager();

        assertEquals(2, manager.publishComment("100003", "51004", "   "));
        assertEquals(0, manager.publishComment("100003", "51004", "雪景真美"));
        AlbumComment first = manager.getComments("51004", 1).get(0);
        assertEquals(0, manager.replyComment("100001", "51004", first.getId(), first.getUserId(), "谢谢"));
        assertEquals("回复 Birch：谢谢", manager.getComments("51004", 1).get(1).getContent());
        assertEquals(0, manager.deleteComment(first.getId()));
        assertEquals(1, manager.getComments("51004", 1).size());
    }

    @Test
    public void songAlbumsAreMadeFilledAndDeleted() throws Exception {
        String user = newUser("Cypress");
        AlbumDataModel albums = new AlbumDataModel();

        assertEquals("专辑名称不能为空", albums.saveAlbum(user, null, " ", "x"));
        assertEquals("0", albums.saveAlbum(user, null, "雨天", "下雨时唱的歌"));
        String albumId = albums.getAlbumPage(user, 1).getItems().get(0).getAlbumId();
        assertEquals("0", albums.addRecord(user, albumId, "71002"));
        assertEquals("作品已在专辑中", albums.addRecord(user, albumId, "71002"));
        assertEquals("月亮代表我的心", albums.getAlbumDetail(albumId, user).getItems().get(0).getSongName());
        assertEquals("0", albums.deleteAlbums(user, albumId));
        assertEquals(0, albums.getAlbumPage(user, 1).getItems().size());
    }

    @Test
    public void aUsersStatusesAndAShareWithCommentsAndReplies() throws Exception {
        ServerApi api = ServerApi.getInstance();

        ArrayList<ShareRecord> statuses = api.getUserStatuses("100001", 1, 20, "0");
        assertEquals(2, statuses.size());
        assertEquals("今天的晚霞特别好看", statuses.get(0).getContent());
        assertEquals("周末练的新歌，大家听听", api.getShareDetails("61001").getContent());
        assertEquals("0", api.addComment("100003", "61002", "晚霞确实漂亮"));
        assertNull(api.addComment("100003", "61002", "   "));
        Comment comment = api.getCommentReplyList("61002", 1, 20).getComments().get(0);
        assertEquals("0", api.addReply("100001", comment.getId(), "谢谢你"));
        assertEquals(1, api.getCommentReplyList(comment.getId(), 1, 20).getComments().size());
        assertEquals(0, api.delComment(comment.getId()));
        assertEquals(1, api.delComment(comment.getId()));
        assertEquals(0, api.getCommentReplyList("61002", 1, 20).getComments().size());
    }

    @Test
    public void repostsAreListedAndDeletedByTheirAuthor() throws Exception {
        String user = newUser("Hazel");
        ServerApi api = ServerApi.getInstance();

        assertEquals("0", api.addRepost(user, "61003", "转给大家听"));
        assertEquals("原动态已被删除", api.addRepost(user, "69999", "转发"));
        assertEquals(1, api.getRepostList("61003", 1, 20).getTotal());
        String repostId = api.getUserStatuses(user, 1, 20, "0").get(0).getId();
        assertEquals(1, api.delShare("71002", repostId, "100001"));
        assertEquals(0, api.delShare("71002", repostId, user));
        assertEquals(0, api.getRepostList("61003", 1, 20).getTotal());
    }

    @Test
    public void complaintsAreTakenAndShieldedUsersCannotComment() throws Exception {
        String user = newUser("Rowan");
        ServerApi api = ServerApi.getInstance();

        assertTrue(api.addComplaint(new ReportInfo(user, "", 1, "内容不当", "Rowan", "100002", "61003", "")));
        assertTrue(!api.addComplaint(new ReportInfo(user, "", 1, "内容不当", "Rowan", user, "61003", "")));
        assertEquals("不能屏蔽自己", api.shieldCommentOrDevice(user, user, 0, 1));
        assertNull(api.shieldCommentOrDevice("100002", user, 0, 1));
        assertEquals("对方已屏蔽你的评论", api.addComment(user, "61003", "你好"));
        assertNull(api.shieldCommentOrDevice("100002", user, 0, 0));
        assertEquals("0", api.addComment(user, "61003", "你好"));
    }

    @Test
    public void songCommentsAreAddedToTheRecording() throws Exception {
        String user = newUser("Alder");
        RecordApi records = new RecordApi();

        int before = records.getSongComments("71003", "0", 0, 1, 20).commentCount;
        assertEquals("0", ServerApi.getInstance().addComment(user, "71003", "伴奏好听"));
        RecordApi.CommentPage page = records.getSongComments("71003", "0", 0, 1, 20);
        assertEquals(before + 1, page.commentCount);
        assertEquals("Alder", page.comments.get(0).getNickname());
    }
}
