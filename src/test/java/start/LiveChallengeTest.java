package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.utils.OkeLiveSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** On LiveActivity: the room calls the singer of the song first in the queue, who starts it within the countdown. */
@RunWith(AppTestRunner.class)
public class LiveChallengeTest {

    /** The window of the start dialog (SpecifyStartDialog) that the room shows when it calls its singer, or null. */
    static android.view.View startDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(android.R.id.button1) != null
                    && dialog.findViewById(android.R.id.text1) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Taps Start singing on the dialog the room shows its called singer. */
    static void startCalledSong() throws Exception {
        StartApp.settle();
        startDialog().findViewById(android.R.id.button1).performClick();
        LiveRoomJobsTest.settle();
    }

    /** The seconds left that the start dialog's texts show ("[13s]"). */
    static int seconds(String texts) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[(\\d+)s\\]").matcher(texts);
        assertTrue(texts, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void calledSingerStartsTheSongWithinTheCountdown() throws Exception {
        ActivityController<LiveActivity> controller = LiveSingGiftTest.queueFirstSong("100002");
        // The song is called, not started: the dialog counts down from 15 seconds.
        assertEquals(null, OkeLiveSdk.Companion.getInstance().observeCurrentSong().getValue());
        String first = LiveRoomJobsTest.texts(startDialog());
        assertTrue(first, first.contains("Start singing") && first.contains("Give up"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        String later = LiveRoomJobsTest.texts(startDialog());
        assertTrue(first + " " + later, seconds(later) > 0 && seconds(later) <= seconds(first) - 3);

        startCalledSong();
        assertEquals("晚风里的灯", OkeLiveSdk.Companion.getInstance().observeCurrentSong().getValue().getSongName());
        assertEquals(null, startDialog());

        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
