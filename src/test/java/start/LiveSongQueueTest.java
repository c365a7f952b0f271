package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.kt.scoreboard.KtvScoreboardChooseUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.live.LiveManager;

/** Singing on the older room page (LiveMainActivity, on LiveManager's own engine) against the server. */
@RunWith(AppTestRunner.class)
public class LiveSongQueueTest {

    /** A catalogue song as the room's song pages hand it to LiveManager, ordered by the signed-in user. */
    static app.gift2.SongInfo song(String id, String name) {
        // 200 s long: when its turn comes, a member's own song of no length is refused (add_song_exceed_len).
        String path = picked(id, name, 200).getSongPath();
        return new app.gift2.SongInfo(id, name, path, "cedar", null, 0, 0, null, 0, null, "林小舟", "");
    }

    /** Waits for the room's refreshes, and a few seconds for the song list's poll. */
    static void settleList() throws Exception {
        LiveRoomJobsTest.settle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        LiveRoomJobsTest.settle();
    }

    @Test
    public void queuedSongsListedOnKFriendAndFirstIsSung() throws Exception {
        // Maple, the room's owner, as her sign-in leaves her: her name saved.
        app.chorus.download.UserSession.getInstance().saveNickname("Maple", "100001");
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100001", "101");
        LiveMainActivity room = controller.get();
        // Her first song picked on the room's song page (a tap downloads it, the next queues it), then one more.
        ActivityController<? extends android.app.Activity> page = LiveSingGiftTest.openSongPage(room, R.id.ivPriviNix);
        for (int tap = 0; tap < 2 && LiveManager.getInstance().getSongList().isEmpty(); tap++) {
            page.get().findViewById(R.id.rightLayout).performClick();
            settleList();
        }
        page.pause().stop().destroy();
        LiveManager.getInstance().sendSongNormal(song("1002", "春天的信"));
        cedarEntersWithHisSong(700);

        room.findViewById(R.id.ivKFriend).performClick();
        Intent intent = Shadows.shadowOf(room).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().endsWith("LiveKFriendActivity")) {
            intent = Shadows.shadowOf(room).getNextStartedActivity();
        }
        android.app.Activity friends = Robolectric.buildActivity(com.app.hero.ui.live.LiveKFriendActivity.class, intent).setup().get();
        settleList();
        // A song queued while the list is open shows too (the list hears the room's refresh).
        LiveManager.getInstance().sendSongNormal(song("1003", "海边的早晨"));
        settleList();
        RecyclerView list = friends.findViewById(R.id.lvKFriend);
        String rows = LiveRoomJobsTest.texts(list);
        assertTrue(rows, rows.contains("[Maple 《晚风里的灯》]") && rows.contains("《海边的早晨》"));
        assertEquals("晚风里的灯", LiveManager.getInstance().getCurrentSongInfo().getSongName());

        // Each row's menu as the owner's rules give it: no moves for the first two, no Move down for the last,
        // Remove user only on another user's row.
        assertEquals("[Delete current song][View profile][取消]", menuOf(list, "《晚风里的灯》"));
        assertEquals("[Move to top][Move up][Move down][Delete song][Remove user][View profile][取消]", menuOf(list, "《长夜的歌》"));
        assertEquals("[Move to top][Move up][Delete song][View profile][取消]", menuOf(list, "《海边的早晨》"));
        LiveJobsTest.pickMenu(friends, R.string.msg_prioriry);
        settleList();
        rows = LiveRoomJobsTest.texts(list);
        assertTrue(rows, rows.indexOf("《海边的早晨》") < rows.indexOf("《春天的信》"));
        menuOf(list, "《春天的信》");
        LiveJobsTest.pickMenu(friends, R.string.msg_del_live_song);
        settleList();
        assertTrue(LiveRoomJobsTest.texts(list), !LiveRoomJobsTest.texts(list).contains("《春天的信》"));
        // Delete current song ends the song on stage: the end line, her next song called (its start dialog), the
        // ended row gone; her second song ended too, Cedar's is next.
        menuOf(list, "《晚风里的灯》");
        LiveJobsTest.pickMenu(friends, R.string.msg_del_curr_song_music);
        settleList();
        String called = LiveRoomJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(called, called.contains(room.getString(R.string.specify_start_song_go)));
        assertTrue(LiveMainRoomTest.chat(room).contains(room.getString(R.string.next_song) + "《晚风里的灯》"));
        assertTrue(LiveRoomJobsTest.texts(list), !LiveRoomJobsTest.texts(list).contains("《晚风里的灯》"));
        assertEquals("[Delete current song][View profile][取消]", menuOf(list, "《海边的早晨》"));
        LiveJobsTest.pickMenu(friends, R.string.msg_del_curr_song_music);
        settleList();
        // On Cedar's song on stage, Remove user asks first: Cancel keeps Cedar, OK removes him and his song, the
        // last: the room's list is empty.
        assertEquals("[Delete current song][Remove user][View profile][取消]", menuOf(list, "《长夜的歌》"));
        LiveJobsTest.pickMenu(friends, R.string.msg_del_user);
        LiveRoomJobsTest.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), friends.getString(R.string.dia_cancel_str)).performClick();
        settleList();
        assertTrue(LiveRoomJobsTest.engineHolds(LiveManager.getInstance().getOkeLive(), 100002));
        menuOf(list, "《长夜的歌》");
        LiveJobsTest.pickMenu(friends, R.string.msg_del_user);
        LiveRoomJobsTest.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), friends.getString(R.string.dia_ok_str)).performClick();
        settleList();
        assertTrue(!LiveRoomJobsTest.engineHolds(LiveManager.getInstance().getOkeLive(), 100002));
        assertTrue(LiveManager.getInstance().getSongList().isEmpty());
        // The K-friend list shows no row.
        assertEquals("", LiveRoomJobsTest.texts(list));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** The first line of the lyric the room page shows, waiting a while for line; "" while its lyric view is hidden. */
    static String lyricShown(LiveMainActivity room, String line) throws Exception {
        android.view.View view = room.findViewById(R.id.duLrcView);
        String shown = "";
        for (int i = 0; i < 50 && !line.equals(shown); i++) {
            Thread.sleep(100);
            StartApp.settle();
            app.data.LyricLine[] lines = SongScreensTest.lyric(view);
            shown = view.getVisibility() != android.view.View.VISIBLE || lines == null || lines.length == 0 ? "" : lines[0].text;
        }
        return shown;
    }

    /** Cedar (100002) enters the room's engine with his song 长夜的歌 as queue entry iid. */
    static void cedarEntersWithHisSong(long iid) throws Exception {
        entersWithSong(100002, "Cedar", iid, "1004", "长夜的歌");
    }

    /** The user userId (named user) enters the room's engine with his song (catalogue id, name) as queue entry iid. */
    static void entersWithSong(long userId, String user, long iid, String id, String name) throws Exception {
        com.welrafen.okelive.QueueSong queued = new com.welrafen.okelive.QueueSong();
        queued.iid = iid;
        queued.userId = userId;
        queued.songData = app.gift2.SongInfo.toJsonString(LiveMainRoomTest.song(id, name, String.valueOf(userId), user)).getBytes("UTF-8");
        LiveJobsTest.enterEngine(LiveManager.getInstance().getOkeLive(), userId,
                app.gift2.UserInfo.toJson(new app.gift2.UserInfo(String.valueOf(userId), user)).toString(), queued);
    }

    /** Taps the K-friend row whose title holds title; the texts of the menu it opens. */
    static String menuOf(RecyclerView list, String title) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LiveRoomJobsTest.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
            }
        }
        LiveRoomJobsTest.settle();
        return LiveRoomJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void scoreboardChoosesFromTheRoomsUsers() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100003", "102");
        LiveMainActivity room = controller.get();
        // The room's scoreboard (as an opened scoreboard shows it) leads to choosing its users.
        new scoreboard.ScoreboardDialog(room).show();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent intent = Shadows.shadowOf(room).getNextStartedActivity();
        KtvScoreboardChooseUserActivity board = Robolectric.buildActivity(KtvScoreboardChooseUserActivity.class, intent).setup().get();
        LiveRoomJobsTest.settle();
        RecyclerView list = board.findViewById(R.id.scoreboard_choose_user_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /**
     * A downloaded catalogue song as the room's song page picks it, its file at its song path.
     * Robolectric's MediaMetadataRetriever reads no file: it is told the length the device's
     * decoder would read from it.
     */
    static app.gift2.SongInfo picked(String id, String name, int seconds) {
        String path = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), id + ".mp3").getPath();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path,
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return new app.gift2.SongInfo(id, name, path, "birch", null, 0, 0, null, 0, null, "林小舟", "");
    }

    @Test
    public void memberPicksASongThroughThePermit() throws Exception {
        // A member (not the owner, no admin) signs in, which opens the app's message channel (HeroOkWS
        // of the server's config), and enters as this page enters: the engine room, then the room on that channel.
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100003");
        app.chorus.download.SystemMessageManager.Companion.get().disconnect();
        app.config.ServerConfigManager.getInstance().fetchConfig();
        LiveRoomsTest.await(() -> server.LiveSocket.members(0).contains("100003"));
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100003", "101");
        LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains("100003"));
        LiveMainActivity room = controller.get();
        // Longer than the room allows (its addSongLen): the room's check refuses it.
        LiveManager.getInstance().addSong(room, picked("1004", "长夜的歌", 700));
        LiveRoomJobsTest.settle();
        String dialog = LiveRoomJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(room.getString(R.string.add_song_exceed_len)));
        assertTrue(LiveManager.getInstance().getSongList().isEmpty());

        LiveManager.getInstance().addSong(room, picked("1002", "春天的信", 215));
        LiveRoomJobsTest.settle();
        room.findViewById(R.id.ivKFriend).performClick();
        Intent intent = Shadows.shadowOf(room).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().endsWith("LiveKFriendActivity")) {
            intent = Shadows.shadowOf(room).getNextStartedActivity();
        }
        android.app.Activity friends = Robolectric.buildActivity(com.app.hero.ui.live.LiveKFriendActivity.class, intent).setup().get();
        settleList();
        String rows = LiveRoomJobsTest.texts(friends.findViewById(R.id.lvKFriend));
        assertTrue(rows, rows.contains("《春天的信》"));
        // A member's menu: her own song's on stage, and another user's card.
        assertEquals("[Delete current song][View profile][取消]", menuOf(friends.findViewById(R.id.lvKFriend), "《春天的信》"));
        cedarEntersWithHisSong(701);
        settleList();
        String card = menuOf(friends.findViewById(R.id.lvKFriend), "《长夜的歌》");
        assertTrue(card, card.contains("[Cedar]") && card.contains("[Chat]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
