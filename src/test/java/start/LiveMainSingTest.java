package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import app.live.LiveManager;

/** On the older room page (LiveMainActivity): a song queued from the Sing button becomes the current song. */
@RunWith(AppTestRunner.class)
public class LiveMainSingTest {

    @Test
    public void mainRoomSongQueuedFromTheSingButton() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        // The room manager was made while birch was signed in; then cedar signs in.
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100003");
        LiveManager.release3();
        LiveManager.getInstance();
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100002");
        app.config.ServerConfigManager.getInstance().fetchConfig();
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains("100002"));
        LiveMainActivity room = controller.get();

        ActivityController<? extends Activity> page = LiveSingGiftTest.openSongPage(room, R.id.ivPriviNix);
        Activity songs = page.get();
        // A tap downloads the song (unless it was), the next queues it.
        for (int tap = 0; tap < 2 && LiveManager.getInstance().getSongList().isEmpty(); tap++) {
            songs.findViewById(R.id.rightLayout).performClick();
            LiveSongQueueTest.settleList();
        }
        page.pause().stop().destroy();
        LiveSongQueueTest.settleList();
        assertEquals("晚风里的灯", LiveManager.getInstance().getCurrentSongInfo().getSongName());
        // Cedar's own song: the room asks cedar to get ready to sing.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.sing.SingPrepareDialog);
        // The stage shows the song's name, and the chat its start line.
        assertEquals("晚风里的灯", LiveRoomJobsTest.text(room, R.id.tvSongName));
        String chat = LiveRoomJobsTest.texts(room.findViewById(R.id.swipe_target));
        assertTrue(chat, chat.contains("开始演唱《晚风里的灯》]"));
        // Birch's song waits behind hers.
        LiveSongQueueTest.entersWithSong(100003, "Birch", 701, "1003", "海边的早晨");
        // Cedar stops her song from the stage: asked first, then the chat's end line, and Birch's song is called.
        room.findViewById(R.id.ivStopSong).performClick();
        LiveRoomJobsTest.shownText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.dia_ok_str)).performClick();
        LiveRoomJobsTest.settle();
        chat = LiveMainRoomTest.chat(room);
        assertTrue(chat, chat.contains(room.getString(R.string.over_song) + "《晚风里的灯》\n"));
        assertTrue(chat, chat.contains(room.getString(R.string.start_song) + "《海边的早晨》\n"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void mainRoomSongOrderThatFailsIsNotQueued() throws Exception {
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains("100002"));
        LiveMainActivity room = controller.get();
        SongJobsTest.download(SongJobsTest.catalogueSong("晚风里的灯"));
        ActivityController<? extends Activity> page = LiveSingGiftTest.openSongPage(room, R.id.ivPriviNix);
        // The song is on the device; with the network gone its order request fails.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) room.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.get().findViewById(R.id.rightLayout).performClick();
        LiveSongQueueTest.settleList();
        assertTrue(SongJobsTest.toastShows("点歌失败"));
        assertTrue(LiveManager.getInstance().getSongList().isEmpty());

        page.pause().stop().destroy();
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void singerBarNamesTheSingerAndTheHeaderKeepsTheMemberCount() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();
        String members = LiveRoomJobsTest.text(room, R.id.tvUserNum);
        String honor = LiveRoomJobsTest.text(room, R.id.titleHonorView);

        LiveMainRoomTest.singOnEngine(100003, "birch", LiveMainRoomTest.song("1001", "晚风里的灯", "100003", "birch"));
        assertEquals("晚风里的灯", LiveRoomJobsTest.text(room, R.id.tvSongName));
        assertEquals("birch", LiveRoomJobsTest.text(room, R.id.tvSingerName));
        assertEquals(members, LiveRoomJobsTest.text(room, R.id.tvUserNum));
        assertTrue(members, members.endsWith(String.format(room.getString(R.string.live_room_member_tip), "")));
        assertEquals(honor, LiveRoomJobsTest.text(room, R.id.titleHonorView));
        // The lyric of the song on stage shows, and the next song (the owner's next) its own.
        assertEquals("路口的灯还亮着", LiveSongQueueTest.lyricShown(room, "路口的灯还亮着"));
        LiveSongQueueTest.entersWithSong(100003, "Birch", 101, "1006", "星星不说话");
        LiveManager.getInstance().getOkeLive().nextSong();
        LiveRoomJobsTest.settle();
        assertEquals("星星不说话", LiveSongQueueTest.lyricShown(room, "星星不说话"));
        // The last song ended: the stage shows no song and no singer, and the lyric is hidden.
        LiveManager.getInstance().getOkeLive().nextSong();
        LiveRoomJobsTest.settle();
        assertEquals(room.getString(R.string.live_room_no_song), LiveRoomJobsTest.text(room, R.id.tvSongName));
        assertEquals(room.getString(R.string.live_room_no_singer), LiveRoomJobsTest.text(room, R.id.tvSingerName));
        assertEquals(android.view.View.GONE, room.findViewById(R.id.duLrcView).getVisibility());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void aSongNameWithAPercentSignReachesTheQueueCheck() throws Exception {
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100001");
        model.ApiResult result = com.app.hero.ui.live.kt.SingLrcRequestKt.buildSingLrcRequest(
                new app.api.RoomApi(), "101", "1001", "100% 晴天", "A&B", 200.0, 0, false);
        assertEquals(0, result.code);
    }
}
