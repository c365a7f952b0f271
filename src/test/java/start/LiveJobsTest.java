package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.utils.OkeLiveSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import service.ProtocolService;

/** The in-room jobs of the live rooms, run from their screens against the server. */
@RunWith(AppTestRunner.class)
public class LiveJobsTest {

    static ActivityController<LiveActivity> openRoom(String userId, int roomId) throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        ((com.app.hero.ui.context.HeroApplication) application).initApp();
        app.chorus.download.UserSession.getInstance().setCurrentUserId(userId);
        StartApp.settle();
        Intent intent = new Intent(application, LiveActivity.class).putExtra("live#room_id", roomId);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        StartApp.settle();
        return controller;
    }

    /** Answers the dialog on top with its right-hand (OK) button. */
    static void confirm() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    @Test
    public void enterAndLeaveRoom() throws Exception {
        ActivityController<LiveActivity> controller = openRoom("100002", 101);
        Activity room = controller.get();
        assertEquals("Maple Lounge", ((TextView) room.findViewById(R.id.roomName)).getText().toString());
        assertEquals("101", ((TextView) room.findViewById(R.id.roomId)).getText().toString());
        assertTrue(ProtocolService.getInstance().isUserInRoom("100002"));

        controller.pause().stop().destroy();
        StartApp.settle();
        assertFalse(OkeLiveSdk.Companion.isConnected());
    }

    @Test
    public void chatInRoom() throws Exception {
        ActivityController<LiveActivity> controller = openRoom("100003", 102);
        LiveActivity room = controller.get();
        room.findViewById(R.id.chatButton).performClick();
        StartApp.settle();
        room.findViewById(R.id.inputButton).performClick();
        StartApp.settle();
        android.view.View panel = null;
        for (androidx.fragment.app.Fragment f : room.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f);
            if (f instanceof app.live.gift3.InputPanelFragment) {
                panel = f.requireView();
            }
        }
        ((android.widget.EditText) panel.findViewById(R.id.etInput)).setText("hello room");
        panel.findViewById(R.id.send_msg_btn).performClick();
        StartApp.settle();
        System.out.println(StartApp.describe(room));
        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
