package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The older room page (LiveMainActivity): the room agreement asked before entering. */
@RunWith(AppTestRunner.class)
public class LiveMainJobsTest {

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
}
