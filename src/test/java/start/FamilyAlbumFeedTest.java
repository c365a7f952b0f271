/*
 * Runs the family part's album, repost, shielding, photo-delete and comment jobs under
 * Robolectric, each through the app's own screens. Each test first sets up a session user and
 * seeds data through the app-level APIs (AlbumDataModel, ServerApi, AlbumService). It then opens a
 * screen, taps its views and menu dialogs, and asserts both on what the screen shows and on what
 * those APIs now return. The helpers newUser, worksTab, clickInMenu and albumPage handle the
 * shared steps of making the acting user and reaching the works tab, its menus and the album page.
 * UserSession's active user is process-wide state, so the order of setActiveUser calls decides who
 * acts on each screen. StartApp.settle follows every action that starts loading, so assertions see
 * its result.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.api.AlbumDataModel;
import app.api.ServerApi;
import app.chorus.download.UserSession;

/**
 * The song album, repost, shielding, album photo delete, comment reply and delete jobs of the family part, each from its screen against stubs/server.
 */
@RunWith(AppTestRunner.class)
public class FamilyAlbumFeedTest {

    /**
     * Creates a fresh stub-server user with the given nickname and makes it the active user, so
     * each test starts with its own empty albums and statuses; the id is returned for later API
     * calls and assertions.
     */
    private static String newUser(String nickname) {
        server.Users.User user = server.Users.create();
        user.nickname = nickname;
        // Screens opened afterwards act as this user, so this must run before
        // FamilyScreensTest.open.
        UserSession.getInstance().setActiveUser(user.id);
        return user.id;
    }

    @Test
    public void aSongAlbumIsMadeAndAWorkJoinsIt() throws Exception {
        String user = newUser("Cypress");
        Activity make = FamilyScreensTest.open(com.app.hero.ui.album.song.MakeAlbumActivity.class, new Intent());
        PeopleJobsTest.findFirst(make.getWindow().getDecorView(), EditText.class).setText("雨天");
        // The name typed into the first EditText is saved by the "保存" button; settle lets the save
        // finish before the album list is read.
        PeopleJobsTest.click(make.getWindow().getDecorView(), "保存");
        StartApp.settle();
        AlbumDataModel albums = new AlbumDataModel();
        // For a fresh user, item 0 of page 1 is the only album, the one just made.
        assertEquals("雨天", albums.getAlbumPage(user, 1).getItems().get(0).getName());

        // A one-second 440 Hz wav in the temp dir backs the local record "al1" for song 1008,
        // giving the works list a row whose file can be shared.
        java.io.File wav = new java.io.File(System.getProperty("java.io.tmpdir"), "album-work.wav");
        java.nio.file.Files.write(wav.toPath(), server.Media.wav(440, 1));
        model.AwardData work = new model.AwardData();
        work.setId("al1");
        work.setRecordId("al1");
        work.setSongId("1008");
        work.setStoreDir(wav.getParent());
        work.setFileName(wav.getName());
        app.chorus.download.LocalSongStore.getInstance().saveRecord(work);
        Activity home = worksTab();
        android.widget.ListView works = home.findViewById(R.id.lv_works_production);
        // Clicking row 0 opens that work's menu dialog, which clickInMenu reads as the latest
        // dialog.
        works.performItemClick(null, 0, 0);
        clickInMenu(home.getString(R.string.share_to_cloud));
        // Polls up to 30 times at 100 ms, about 3 seconds of waiting, until the share gives the
        // record an online id; joining an album needs it, and if it never arrives the loop just
        // ends and the assertions below fail instead of hanging.
        for (int i = 0; i < 30 && app.chorus.download.LocalSongStore.getInstance().findRecord("al1").getOnlineId() == null; i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        // The same row's menu is opened again, now to offer "加入专辑".
        works.performItemClick(null, 0, 0);
        clickInMenu("加入专辑");
        // The chooser is built from the intent the home screen started; its row 0 is the album
        // made above.
        Activity choose = FamilyScreensTest.open(com.app.hero.ui.album.song.ChooseAlbumActivity.class,
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
        PeopleJobsTest.findFirst(choose.getWindow().getDecorView(), android.widget.ListView.class).performItemClick(null, 0, 0);
        StartApp.settle();
        // The album id is read back from the page, then its detail must list the work under the
        // stub's name for song 1008.
        String albumId = albums.getAlbumPage(user, 1).getItems().get(0).getAlbumId();
        assertEquals("山那边的歌", albums.getAlbumDetail(albumId, user).getItems().get(0).getSongName());
    }

    @Test
    public void aSongAlbumIsDeletedFromTheAlbumTab() throws Exception {
        String user = newUser("Juniper");
        new AlbumDataModel().saveAlbum(user, null, "晴天", "");
        Activity home = worksTab();
        // iv_album switches the works tab to the album list before its rows can be clicked.
        home.findViewById(R.id.iv_album).performClick();
        StartApp.settle();
        ((android.widget.ListView) home.findViewById(R.id.lv_album_production)).performItemClick(null, 0, 0);
        clickInMenu("删除");
        // The delete asks for confirmation; the "是" button confirms it.
        PeopleJobsTest.clickInDialog("是");
        // Both the empty-list text on screen and an empty page on the server must show the
        // deletion.
        assertTrue(SongJobsTest.shows(home, "暂无个人专辑"));
        assertEquals(0, new AlbumDataModel().getAlbumPage(user, 1).getItems().size());
    }

    @Test
    public void aSongAlbumsPageListsItsWorksAndATappedWorkPlaysTheAlbumFromThere() throws Exception {
        String user = newUser("Catalpa");
        AlbumDataModel albums = new AlbumDataModel();
        albums.saveAlbum(user, null, "两首", "");
        albums.saveAlbum(user, null, "空的", "");
        // Item 0 is taken as the first-saved album "两首"; row 1 later is the empty "空的", so both
        // lines depend on this page order.
        String two = albums.getAlbumPage(user, 1).getItems().get(0).getAlbumId();
        albums.addRecord(user, two, "7001");
        albums.addRecord(user, two, "7003");
        // Every media source reports 3000 ms so the shadowed player can prepare and start a song.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity home = worksTab();
        home.findViewById(R.id.iv_album).performClick();
        StartApp.settle();
        Activity page = albumPage(home, 0);
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.album_song_list);
        // Two child rows, one per record added to the album.
        assertEquals(2, list.getChildCount());
        assertTrue(PeopleJobsTest.screen(page), SongJobsTest.shows(page, "春天的信") && SongJobsTest.shows(page, "海边的早晨"));
        // Tapping the second row, record 7003, plays the album from that song.
        list.getChildAt(1).findViewById(R.id.song_root_layout).performClick();
        StartApp.settle();
        // The player holds the whole album (two songs), sits on 7003 and must report play state 2.
        assertEquals("7003", player.MusicPlayer.getInstance().getCurrentSongId());
        assertEquals(2, player.MusicPlayer.getInstance().getPlayListSize());
        assertEquals(2, player.MusicPlayer.getInstance().getPlayState());
        Activity opened = FamilyScreensTest.open(com.app.hero.ui.onlineplayer.OnlinePlayerActivity.class, org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
        // The online player loads its page asynchronously, so the test waits until "Cedar" appears
        // before asserting.
        LiveRoomsTest.await(() -> SongJobsTest.shows(opened, "Cedar"));
        assertTrue(PeopleJobsTest.screen(opened), SongJobsTest.shows(opened, "海边的早晨") && SongJobsTest.shows(opened, "Cedar"));
        // The second album row, "空的", opens a detail page with no song rows.
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) albumPage(home, 1).findViewById(R.id.album_song_list)).getChildCount());
    }

    /** The page of the album tab's row, as its menu's 专辑详情 opens it. */
    private static Activity albumPage(Activity home, int row) throws Exception {
        ((android.widget.ListView) home.findViewById(R.id.lv_album_production)).performItemClick(null, row, row);
        // The item click opens the row's menu dialog; its "专辑详情" row starts the detail activity,
        // which is built from the home activity's next started intent.
        clickInMenu("专辑详情");
        return FamilyScreensTest.open(com.app.hero.ui.album.song.AlbumDetailActivity.class,
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
    }

    /** The works tab of the K歌 page (我的作品), as a user opens it from the home screen. */
    static Activity worksTab() throws Exception {
        // Clicks the first view showing "K歌", then my_production_layout, settling after each
        // because each switch loads new content.
        Activity home = FamilyScreensTest.open(com.app.hero.ui.HomeActivity.class, new Intent());
        SongJobsTest.texts(home.getWindow().getDecorView(), "K歌").get(0).performClick();
        StartApp.settle();
        home.findViewById(R.id.my_production_layout).performClick();
        StartApp.settle();
        return home;
    }

    /** Clicks the share menu's row with this text. */
    static void clickInMenu(String text) throws Exception {
        // The menu is always the latest shown dialog, so this must run right after the click that
        // opened it.
        View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) SongJobsTest.texts(menu, text).get(0).getParent()).performClick();
        // Settle so whatever the row started has finished before the caller continues.
        StartApp.settle();
    }

    @Test
    public void aStatusIsRepostedFromItsPage() throws Exception {
        newUser("Hazel");
        Activity status = FamilyScreensTest.open(com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity.class,
                new Intent().putExtra("statuses_id", "61003").putExtra("statuses_type", 1));
        // bottomLeftLayout opens the EditLayoutView input bar whose EditText and Button send the
        // repost text.
        status.findViewById(R.id.bottomLeftLayout).performClick();
        View bar = PeopleJobsTest.findFirst(status.getWindow().getDecorView(), com.app.hero.ui.customview.EditLayoutView.class);
        PeopleJobsTest.findFirst(bar, EditText.class).setText("转给大家听");
        PeopleJobsTest.findFirst(bar, android.widget.Button.class).performClick();
        StartApp.settle();
        // The server must now count exactly one repost of status 61003.
        assertEquals(1, ServerApi.getInstance().getRepostList("61003", 1, 20).getTotal());
        // repostBangTv switches the list from comments to reposts.
        status.findViewById(R.id.repostBangTv).performClick();
        StartApp.settle();
        // Scrolling to row 1 and idling a second lays that row out so its text is on screen.
        PeopleJobsTest.findFirst(status.getWindow().getDecorView(), android.widget.ListView.class).setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The nickname and the repost text must show on consecutive lines.
        assertTrue(PeopleJobsTest.screen(status), PeopleJobsTest.screen(status).contains("Hazel\n转给大家听"));
    }

    @Test
    public void aSharedStatusKeepsTheApostrophesOfItsText() throws Exception {
        String user = newUser("Juniper");
        // The share text holds an apostrophe, which must come back unchanged on the status page.
        ServerApi.getInstance().addShare(user, "71002", "I don't mind");
        // For a fresh user the only status is the share just added, item 0.
        String id = ServerApi.getInstance().getUserStatuses(user, 1, 20, "").get(0).getId();
        Activity status = FamilyScreensTest.open(com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity.class,
                new Intent().putExtra("statuses_id", id).putExtra("statuses_type", 1));
        assertTrue(PeopleJobsTest.screen(status), PeopleJobsTest.screen(status).contains("I don't mind"));
    }

    @Test
    public void anOwnRepostIsDeletedOnTheStatusPageAndAnothersOffersNoDelete() throws Exception {
        // Tamarack is created last, so it stays the active user while Wisteria's repost belongs to
        // someone else.
        ServerApi.getInstance().addRepost(newUser("Wisteria"), "61001", "好听");
        ServerApi.getInstance().addRepost(newUser("Tamarack"), "61001", "再听一遍");
        Activity status = FamilyScreensTest.open(com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity.class,
                new Intent().putExtra("statuses_id", "61001").putExtra("statuses_type", 1));
        status.findViewById(R.id.repostBangTv).performClick();
        StartApp.settle();
        android.widget.ListView list = PeopleJobsTest.findFirst(status.getWindow().getDecorView(), android.widget.ListView.class);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);   // Wisteria's, the header is 0
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String offered = PeopleJobsTest.texts(menu.getWindow().getDecorView());
        // A repost by another user offers repost but not delete.
        assertTrue(offered, offered.contains(status.getString(R.string.repost_str)));
        assertFalse(offered, offered.contains(status.getString(R.string.delete)));
        menu.dismiss();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);   // Tamarack's own
        // Deleting the active user's own repost takes the delete row, then "确定" to confirm.
        PeopleJobsTest.clickInDialog(status.getString(R.string.delete));
        PeopleJobsTest.clickInDialog("确定");
        // Scrolls to row 1 and idles so the remaining repost is laid out before the screen text is
        // read.
        list.setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(PeopleJobsTest.screen(status), PeopleJobsTest.screen(status).contains("Wisteria\n好听"));
        assertFalse(PeopleJobsTest.screen(status), PeopleJobsTest.screen(status).contains("Tamarack"));
        // The server keeps only Wisteria's repost.
        assertEquals(1, ServerApi.getInstance().getRepostList("61001", 1, 20).getTotal());
    }

    @Test
    public void aUserShieldedFromTheShieldSettingsCannotComment() throws Exception {
        String user = newUser("Rowan");
        // User 100002 acts on the shield settings screen, ticking its first CheckBox to shield
        // Rowan.
        UserSession.getInstance().setActiveUser("100002");
        Activity shield = FamilyScreensTest.open(com.app.hero.ui.talentspace.ShieldSettingActivity.class,
                new Intent().putExtra("userId", user).putExtra("nickName", "Rowan"));
        PeopleJobsTest.findFirst(shield.getWindow().getDecorView(), android.widget.CheckBox.class).performClick();
        StartApp.settle();
        // Rowan acts again and tries to comment on status 61003 through bottomRightLayout's input
        // bar.
        UserSession.getInstance().setActiveUser(user);
        Activity status = FamilyScreensTest.open(com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity.class,
                new Intent().putExtra("statuses_id", "61003").putExtra("statuses_type", 1));
        status.findViewById(R.id.bottomRightLayout).performClick();
        View bar = PeopleJobsTest.findFirst(status.getWindow().getDecorView(), com.app.hero.ui.customview.EditLayoutView.class);
        PeopleJobsTest.findFirst(bar, EditText.class).setText("你好");
        PeopleJobsTest.findFirst(bar, android.widget.Button.class).performClick();
        StartApp.settle();
        // The refused comment is reported only by this toast text.
        assertEquals("对方已屏蔽你的评论\n", PeopleJobsTest.toast());
    }

    @Test
    public void aPhotoDeletedInTheOwnAlbumLeavesTheServer() throws Exception {
        String user = newUser("Poplar");
        java.io.File picture = new java.io.File(System.getProperty("java.io.tmpdir"), "s6-delete.png");
        java.nio.file.Files.write(picture.toPath(), server.Media.png(8, 8, 0x3366cc));
        album.AlbumService albums = new album.AlbumService();
        // Uploading the same picture twice gives two entries, so one must remain after the delete.
        albums.uploadPhoto(user, picture.getPath());
        albums.uploadPhoto(user, picture.getPath());
        Activity top = FamilyScreensTest.open(com.app.hero.ui.album.AlbumHomeActivity.class, new Intent().putExtra("user_id", user));
        androidx.recyclerview.widget.RecyclerView grid = top.findViewById(R.id.recyclerGridView);
        View cell = grid.getChildAt(0);
        // A down event, a second of main-looper time, then an up at the same spot make a long
        // press on the first grid cell, which shows its close_iv.
        long down = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
        StartApp.settle();
        cell.findViewById(R.id.close_iv).performClick();
        // The confirm dialog's del_pic button removes the photo.
        PeopleJobsTest.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), top.getString(R.string.del_pic));
        StartApp.settle();
        // One of the two uploads remains on the server.
        assertEquals(1, albums.getAlbums(user).size());
    }

    @Test
    public void aCommentIsDeletedByItsAuthorOnTheStatusPage() throws Exception {
        String user = newUser("Linden");
        ServerApi.getInstance().addComment(user, "61002", "晚霞确实漂亮");
        ServerApi.getInstance().addComment(user, "61002", "云也好看");
        Activity status = FamilyScreensTest.open(com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity.class,
                new Intent().putExtra("statuses_id", "61002").putExtra("statuses_type", 1));
        android.widget.ListView list = PeopleJobsTest.findFirst(status.getWindow().getDecorView(), android.widget.ListView.class);
        // Position 2 is the second comment, 云也好看; the list's row 0 is not a comment.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);   // the second comment, 云也好看
        PeopleJobsTest.clickInDialog(status.getString(R.string.delete));
        PeopleJobsTest.clickInDialog("确定");
        // The comments left on status 61002 are read from the server after the delete.
        java.util.List<comment.Comment> left = ServerApi.getInstance().getCommentReplyList("61002", 1, 20).getComments();
        // The remaining comment is deleted before the asserts, so this cleanup runs even if an
        // assertion throws.
        ServerApi.getInstance().delComment(left.get(0).getId());
        assertEquals(1, left.size());
        assertEquals("晚霞确实漂亮", left.get(0).getContent());
    }

    @Test
    public void aCommentIsAnsweredFromItsMenuOnTheStatusPage() throws Exception {
        String user = newUser("Aspenel");
        ServerApi.getInstance().addComment(user, "61002", "晚霞真好");
        Activity status = FamilyScreensTest.open(com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity.class,
                new Intent().putExtra("statuses_id", "61002").putExtra("statuses_type", 1));
        android.widget.ListView list = PeopleJobsTest.findFirst(status.getWindow().getDecorView(), android.widget.ListView.class);
        // Position 1 is the only comment, 晚霞真好, whose menu offers reply.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        PeopleJobsTest.clickInDialog(status.getString(R.string.reply));
        View bar = PeopleJobsTest.findFirst(status.getWindow().getDecorView(), com.app.hero.ui.customview.EditLayoutView.class);
        PeopleJobsTest.findFirst(bar, EditText.class).setText("谢谢");
        PeopleJobsTest.findFirst(bar, android.widget.Button.class).performClick();
        StartApp.settle();
        // Replies are listed with the comment's id in place of a status id.
        String comment = ServerApi.getInstance().getCommentReplyList("61002", 1, 20).getComments().get(0).getId();
        int replies = ServerApi.getInstance().getCommentReplyList(comment, 1, 20).getComments().size();
        // Deleted before asserting, so cleanup runs even if the reply count is wrong.
        ServerApi.getInstance().delComment(comment);
        assertEquals(1, replies);
    }
}
