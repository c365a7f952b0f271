package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import app.chorus.download.AppSystemMessageManager;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LivePrivateChatActivity;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.utils.OkeLiveSdk;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** Private chat in a live room, on both room screens, clicked through against the server. */
@RunWith(AppTestRunner.class)
public class LivePrivateChatTest {

    /** Cedar (100002) signed in: the app reads the server's config and opens its message channel. */
    static void signInOnTheChannel() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        SystemMessageManager.Companion.get().clearMessages();
        UserSession.getInstance().setCurrentUserId("100002");
        app.config.ServerConfigManager.getInstance().fetchConfig();
    }

    /** Cedar (100002) in room 101 on LiveActivity, the room joined on its message channel. */
    static ActivityController<LiveActivity> enterAsCedar() throws Exception {
        signInOnTheChannel();
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains("100002"));
        return controller;
    }

    /** Maple (100001) on its own message channel, joined to room 101. */
    static AppSystemMessageManager mapleJoins() throws Exception {
        // An earlier test's maple leaves the server first.
        LiveRoomsTest.await(() -> !server.LiveSocket.members(0).contains("100001") && !server.LiveSocket.members(101).contains("100001"));
        UserSession.getInstance().setCurrentUserId("100001");
        AppSystemMessageManager maple = new AppSystemMessageManager();
        maple.updateUrl(SystemMessageManager.Companion.get().getDefaultUrl());
        UserSession.getInstance().setCurrentUserId("100002");
        LiveRoomsTest.await(() -> server.LiveSocket.members(0).contains("100001"));
        LiveRoomsTest.await(() -> {
            maple.joinRoom(101);
            return server.LiveSocket.members(101).contains("100001");
        });
        return maple;
    }

    /** The room engine reports maple entering (entered) or leaving the room. */
    static void mapleInEngine(boolean entered) throws Exception {
        QueueUser maple = new QueueUser();
        maple.userId = 100001;
        maple.userData = "{\"nickName\":\"maple\"}".getBytes(StandardCharsets.UTF_8);
        OkeLiveListener engine = (OkeLiveListener) OkeLiveSdk.Companion.getInstance();
        if (entered) {
            engine.onUserEnter(maple);
        } else {
            engine.onUserExit(maple);
        }
        LiveRoomJobsTest.settle();
    }

    /** A private line on the message channel: 1, room, join time, the whisper's JSON. */
    static byte[] whisper(int roomId, String from, String to, String words) {
        byte[] text = ("{\"type\":4,\"msgContent\":\"" + words + "\",\"sendUserId\":\"" + from + "\",\"userId\":\"" + to + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[9 + text.length];
        frame[0] = 1;
        System.arraycopy(app.util.ByteUtil.longToBytes(roomId, false, 4), 0, frame, 1, 4);
        System.arraycopy(text, 0, frame, 9, text.length);
        return frame;
    }

    /** Lets the screen draw for half a second (the drawer slides open frame by frame as it is drawn). */
    static void drawFrames(android.app.Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
        StartApp.settle();
    }

    /** Taps the name on the public chat row that says words, then Chat on the member card it opens. */
    static void chatFromCard(LiveActivity room, String words) throws Exception {
        View row = LiveRoomJobsTest.shownText(room.findViewById(R.id.widget_frame), words);
        while (row.findViewById(R.id.user_name) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.user_name).performClick();
        LiveRoomJobsTest.settle();
        for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "Chat".contentEquals(((android.widget.Button) v).getText())) {
                v.performClick();
            }
        }
        LiveRoomJobsTest.settle();
    }

    static void send(LivePrivateChatActivity chat, String words) throws Exception {
        ((EditText) chat.findViewById(R.id.etInput)).setText(words);
        chat.findViewById(R.id.send_msg_btn).performClick();
        LiveRoomJobsTest.settle();
    }

    @Test
    public void liveRoomPrivateChatWithAMember() throws Exception {
        ActivityController<LiveActivity> controller = enterAsCedar();
        LiveActivity room = controller.get();
        AppSystemMessageManager maple = mapleJoins();
        mapleInEngine(true);
        room.findViewById(R.id.chatButton).performClick();
        drawFrames(room);
        maple.sendData(LiveRoomsTest.roomMessage(101, "hello from maple"));
        LiveRoomsTest.await(() -> LiveJobsTest.rows(room.findViewById(R.id.widget_frame), "hello from maple") > 0);

        chatFromCard(room, "hello from maple");
        android.content.Intent opened = Shadows.shadowOf(room).getNextStartedActivity();
        LivePrivateChatActivity chat = Robolectric.buildActivity(LivePrivateChatActivity.class, opened).setup().get();
        LiveRoomJobsTest.settle();
        assertEquals("maple", LiveRoomJobsTest.text(chat, R.id.titleTV));
        send(chat, "hello maple");
        send(chat, "   ");
        View list = chat.findViewById(R.id.lvMsg);
        assertEquals(1, LiveJobsTest.rows(list, "hello maple"));
        assertEquals(1, ((android.widget.ListView) list).getAdapter().getCount());

        maple.sendData(whisper(101, "100001", "100002", "hi cedar"));
        LiveRoomsTest.await(() -> LiveJobsTest.rows(list, "hi cedar") > 0);
        assertEquals(1, LiveJobsTest.rows(list, "hi cedar"));
        maple.disconnect();
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void liveRoomPrivateChatRefusedWhenTheMemberLeft() throws Exception {
        ActivityController<LiveActivity> controller = enterAsCedar();
        LiveActivity room = controller.get();
        AppSystemMessageManager maple = mapleJoins();
        mapleInEngine(true);
        room.findViewById(R.id.chatButton).performClick();
        drawFrames(room);
        maple.sendData(LiveRoomsTest.roomMessage(101, "bye from maple"));
        LiveRoomsTest.await(() -> LiveJobsTest.rows(room.findViewById(R.id.widget_frame), "bye from maple") > 0);
        mapleInEngine(false);

        chatFromCard(room, "bye from maple");
        assertEquals(null, Shadows.shadowOf(room).getNextStartedActivity());
        String shown = LiveRoomJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("maple is not in the room"));
        maple.disconnect();
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void liveRoomMemberIsInTheQueueUntilLeaving() throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        mapleInEngine(true);
        assertTrue(app.live.LiveManager.getInstance().isUserInQueue("100001"));
        mapleInEngine(false);
        assertFalse(app.live.LiveManager.getInstance().isUserInQueue("100001"));
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void mainRoomKeepsAMembersWhisper() throws Exception {
        signInOnTheChannel();
        ActivityController<com.app.hero.ui.live.LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains("100002"));
        AppSystemMessageManager maple = mapleJoins();

        // The older page takes maple's whisper into its private chats: the history a chat with maple opens on.
        maple.sendData(whisper(101, "100001", "100002", "hi from maple"));
        app.live.LiveManager manager = app.live.LiveManager.getInstance();
        LiveRoomsTest.await(() -> !manager.getLyricLines("100002", "100001", 1).isEmpty());
        assertEquals("hi from maple", manager.getLyricLines("100002", "100001", 1).get(0).fontName);
        maple.disconnect();
        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
