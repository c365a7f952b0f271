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
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();
        LiveManager.getInstance().sendSongNormal(song("1001", "晚风里的灯"));
        LiveRoomJobsTest.settle();

        room.findViewById(R.id.ivKFriend).performClick();
        Intent intent = Shadows.shadowOf(room).getNextStartedActivity();
        android.app.Activity friends = Robolectric.buildActivity(com.app.hero.ui.live.LiveKFriendActivity.class, intent).setup().get();
        settleList();
        // A song queued while the list is open shows too (the list hears the room's refresh).
        LiveManager.getInstance().sendSongNormal(song("1003", "海边的早晨"));
        settleList();
        String rows = LiveRoomJobsTest.texts(friends.findViewById(R.id.lvKFriend));
        assertTrue(rows, rows.contains("《晚风里的灯》") && rows.contains("《海边的早晨》"));
        assertEquals("晚风里的灯", LiveManager.getInstance().getCurrentSongInfo().getSongName());

        controller.pause().stop().destroy();
        StartApp.settle();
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

        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
