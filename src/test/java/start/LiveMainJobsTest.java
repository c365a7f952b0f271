package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.app.hero.ui.R;
import com.app.hero.ui.live.AddLiveQuickMessageActivity;
import com.app.hero.ui.live.LiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The older room page (LiveMainActivity): its quick messages and the room agreement asked before entering. */
@RunWith(AppTestRunner.class)
public class LiveMainJobsTest {

    @Test
    public void quickMessageAddedIsShownAndSent() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();

        // In the chat input, the quick-message icon opens the quick messages; the user's own group ends in its add row.
        room.findViewById(R.id.ivInput).performClick();
        StartApp.settle();
        assertTrue(room.findViewById(R.id.quick_message_iv).isShown());
        room.findViewById(R.id.quick_message_iv).performClick();
        StartApp.settle();
        LiveRoomJobsTest.shownText(room.findViewById(R.id.quick_message_lv), "+ ").performClick();
        Intent next = Shadows.shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(AddLiveQuickMessageActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AddLiveQuickMessageActivity> add = Robolectric.buildActivity(AddLiveQuickMessageActivity.class, next).setup();
        ((android.widget.EditText) add.get().findViewById(R.id.input_edit)).setText("see you at eight");
        add.get().findViewById(R.id.send_Btn).performClick();
        assertTrue(add.get().isFinishing());
        Shadows.shadowOf(room).receiveResult(next, Shadows.shadowOf(add.get()).getResultCode(), Shadows.shadowOf(add.get()).getResultIntent());
        add.pause().stop().destroy();
        LiveRoomJobsTest.settle();

        // Back in the room the message is listed, and a tap says it in the chat.
        LiveRoomJobsTest.shownText(room.findViewById(R.id.quick_message_lv), "see you at eight").performClick();
        LiveRoomJobsTest.settle();
        assertTrue(LiveMainRoomTest.chat(room), LiveMainRoomTest.chat(room).contains("see you at eight"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void roomsEnteredAreListedOnTheVisitedTab() throws Exception {
        // Line Check is left before its delay, and another room entered at once: it is not recorded.
        ActivityController<LiveMainActivity> early = LiveRoomJobsTest.openMainRoom("100003", "1000");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        early.pause().stop().destroy();
        StartApp.settle();
        for (String roomId : new String[] {"101", "102"}) {
            ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100003", roomId);
            // A room is recorded once the user has stayed in it for the room's delay (5 s).
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            StartApp.settle();
            controller.pause().stop().destroy();
            StartApp.settle();
        }
        app.chorus.download.UserSession.getInstance().setLoginState(true);
        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        String visited = LiveRoomJobsTest.texts(LiveRoomsTest.roomTab(home, 3, com.app.hero.ui.live.view.KLiveHistoryGateView.class));
        // The latest first.
        assertTrue(visited, visited.contains("[Maple Lounge]") && visited.contains("[Cedar Hall]") && visited.indexOf("[Cedar Hall]") < visited.indexOf("[Maple Lounge]"));
        assertFalse(visited, visited.contains("[Line Check]"));
        home.finish();
        StartApp.settle();
    }

    @Test
    public void roomAgreementAcceptedBeforeEntering() throws Exception {
        // Room 103 asks for its agreement, which birch has not accepted yet.
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100003", "103");
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals("", LiveRoomJobsTest.text(controller.get(), R.id.roomNameView));
        android.view.View agree = agreement.findViewById(R.id.ensure_agreement_Tv);
        assertFalse(agree.isEnabled());

        // It can be accepted once its seconds have run; the room is entered then.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        agree.performClick();
        LiveRoomJobsTest.settle();
        assertFalse(agreement.isShowing());
        assertEquals("Birch Garden", LiveRoomJobsTest.text(controller.get(), R.id.roomNameView));
        controller.pause().stop().destroy();
        StartApp.settle();

        // Accepted once, it is not asked again.
        controller = LiveRoomJobsTest.openMainRoom("100003", "103");
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Birch Garden", LiveRoomJobsTest.text(controller.get(), R.id.roomNameView));
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void backClosesTheChatInputAfterATouchOnTheLyrics() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();

        // A finger on the lyric list goes to the room's gesture handling.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
        room.findViewById(R.id.static_lyric_lv).dispatchTouchEvent(down);
        StartApp.settle();

        // The chat input opened, Back closes it and brings the room's buttons back.
        room.findViewById(R.id.ivInput).performClick();
        StartApp.settle();
        assertTrue(room.findViewById(R.id.llInput).isShown());
        assertTrue(room.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
        StartApp.settle();
        assertEquals(android.view.View.GONE, room.findViewById(R.id.llInput).getVisibility());
        assertTrue(room.findViewById(R.id.llChose).isShown());

        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
