package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import app.gift2.SongInfo;
import app.live.LiveManager;

/** The older room page (LiveMainActivity) on LiveManager's engine: what the room reports reaches the screen, link-mic, the audience. */
@RunWith(AppTestRunner.class)
public class LiveMainRoomTest {

    /** A song of the catalogue as the room's song list hands it to LiveManager. */
    static SongInfo song(String id, String name, String userId, String userName) {
        SongInfo song = new SongInfo();
        song.setSongId(id);
        song.setSongName(name);
        song.setLiveUserId(userId);
        song.setLiveUserName(userName);
        song.duration = 180;
        return song;
    }

    @Test
    public void songStartReachesTheChat() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();

        LiveManager.getInstance().sendSongNormal(song("1001", "晚风里的灯", "100002", "cedar"));
        LiveRoomJobsTest.settle();
        // The start message comes through the room view (LiveManager.roomView): singer, the start text, the title.
        String started = room.getString(R.string.start_song) + "《晚风里的灯》";
        assertEquals(1, LiveJobsTest.rows(room.findViewById(R.id.swipe_target), started));

        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
