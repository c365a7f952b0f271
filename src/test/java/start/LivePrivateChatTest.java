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
        int inRoom = java.util.Collections.frequency(server.LiveSocket.members(101), "100001");
        UserSession.getInstance().setCurrentUserId("100001");
        AppSystemMessageManager maple = new AppSystemMessageManager();
        maple.updateUrl(SystemMessageManager.Companion.get().getDefaultUrl());
        UserSession.getInstance().setCurrentUserId("100002");
        LiveRoomsTest.await(() -> server.LiveSocket.members(0).contains("100001"));
        LiveRoomsTest.await(() -> {
            maple.joinRoom(101);
            return java.util.Collections.frequency(server.LiveSocket.members(101), "100001") > inRoom;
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
        tapChatOnCard();
    }

    /** Chat on the member card that is open. */
    static void tapChatOnCard() throws Exception {
        for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "Chat".contentEquals(((android.widget.Button) v).getText())) {
                v.performClick();
            }
        }
        LiveRoomJobsTest.settle();
    }

    static android.widget.TextView textWith(View view, String words) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(words)) {
            return (android.widget.TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = textWith(((android.view.ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void send(LivePrivateChatActivity chat, String words) throws Exception {
        ((EditText) chat.findViewById(R.id.etInput)).setText(words);
        chat.findViewById(R.id.send_msg_btn).performClick();
        LiveRoomJobsTest.settle();
    }

    /** Sends "hello maple" and a blank line: the list shows the one line once, and nothing else. */
    private static View sendsOneLineRefusingABlank(LivePrivateChatActivity chat) throws Exception {
        send(chat, "hello maple");
        send(chat, "   ");
        View list = chat.findViewById(R.id.lvMsg);
        assertEquals(1, LiveJobsTest.rows(list, "hello maple"));
        assertEquals(1, ((android.widget.ListView) list).getAdapter().getCount());
        return list;
    }

    /** Maple joins the room of LiveActivity (channel and engine) and says words there, shown in its open chat. */
    private static AppSystemMessageManager mapleSaysInTheRoom(LiveActivity room, String words) throws Exception {
        AppSystemMessageManager maple = mapleJoins();
        mapleInEngine(true);
        room.findViewById(R.id.chatButton).performClick();
        drawFrames(room);
        maple.sendData(LiveRoomsTest.roomMessage(101, words));
        LiveRoomsTest.await(() -> LiveJobsTest.rows(room.findViewById(R.id.widget_frame), words) > 0);
        return maple;
    }

    @Test
    public void liveRoomPrivateChatWithAMember() throws Exception {
        ActivityController<LiveActivity> controller = enterAsCedar();
        LiveActivity room = controller.get();
        AppSystemMessageManager maple = mapleSaysInTheRoom(room, "hello from maple");

        chatFromCard(room, "hello from maple");
        android.content.Intent opened = Shadows.shadowOf(room).getNextStartedActivity();
        LivePrivateChatActivity chat = Robolectric.buildActivity(LivePrivateChatActivity.class, opened).setup().get();
        LiveRoomJobsTest.settle();
        assertEquals("maple", LiveRoomJobsTest.text(chat, R.id.titleTV));
        View list = sendsOneLineRefusingABlank(chat);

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
        AppSystemMessageManager maple = mapleSaysInTheRoom(room, "bye from maple");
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
        // Read where it is awaited: a LiveActivity left by an earlier test clears the history when its teardown ends.
        boolean[] kept = {false};
        LiveRoomsTest.await(() -> kept[0] = manager.getLyricLines("100002", "100001", 1).stream().anyMatch(line -> "hi from maple".equals(line.fontName)));
        assertTrue(kept[0]);
        maple.disconnect();
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void mainRoomPrivateChatFromTheMemberCard() throws Exception {
        signInOnTheChannel();
        ActivityController<com.app.hero.ui.live.LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        com.app.hero.ui.live.LiveMainActivity room = controller.get();
        // The page's engine reports maple in the room, maple's card naming its version.
        QueueUser mapleUser = new QueueUser();
        mapleUser.userId = 100001;
        mapleUser.userData = "{\"nickName\":\"maple\",\"version\":\"5.2\"}".getBytes(StandardCharsets.UTF_8);
        app.live.LiveManager manager = app.live.LiveManager.getInstance();
        manager.onUserListChanged(new QueueUser[] {manager.getOnlineUsers().get(0), mapleUser});
        // Maple's chat line as the room engine hands it in: its name a link to maple's id.
        app.gift2.GiftMessage line = new app.gift2.GiftMessage();
        line.setType(1);
        line.setSendUserId("100001");
        line.setSendUserName("maple");
        line.setUserId("100001");
        line.setMsgContent("maple:hello from maple");
        line.setKeyArrays(new java.util.ArrayList<>(java.util.List.of("maple")));
        line.setKeyColorStrings(new java.util.ArrayList<>(java.util.List.of("0|0|255")));
        line.setLinkKeyArrays(new java.util.ArrayList<>(java.util.List.of("100001")));
        line.setUserlvArrays(new java.util.ArrayList<>(java.util.List.of(1)));
        ((OkeLiveListener) manager).onRecvMsg(app.gift2.GiftMessage.toJsonString(line).getBytes(StandardCharsets.UTF_8), mapleUser);
        LiveRoomJobsTest.settle();
        androidx.recyclerview.widget.RecyclerView chatRows = room.findViewById(R.id.swipe_target);
        chatRows.scrollToPosition(chatRows.getAdapter().getItemCount() - 1);
        LiveRoomJobsTest.settle();

        // The name on maple's chat row opens the member card; its Chat opens the private chat with maple.
        android.widget.TextView row = textWith(chatRows, "hello from maple");
        android.text.Spanned text = (android.text.Spanned) row.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(row);
        LiveRoomJobsTest.settle();
        tapChatOnCard();
        android.content.Intent opened = Shadows.shadowOf(room).getNextStartedActivity();
        assertEquals(LivePrivateChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("100001", opened.getStringExtra("recUserId"));

        // The private chat opens on maple; a typed line goes to LiveManager and shows once, a blank one is refused.
        ActivityController<LivePrivateChatActivity> chatController = Robolectric.buildActivity(LivePrivateChatActivity.class, opened).setup();
        LivePrivateChatActivity chat = chatController.get();
        LiveRoomJobsTest.settle();
        // The card gives no level, so the chat asks the server for maple: its name there.
        assertEquals("Maple", LiveRoomJobsTest.text(chat, R.id.titleTV));
        View list = sendsOneLineRefusingABlank(chat);
        chatController.pause().stop().destroy();
        com.welrafen.okelive.OkeLive engine = manager.getOkeLive();
        controller.pause().stop().destroy();
        StartApp.settle();
        assertFalse(LiveRoomJobsTest.engineHolds(engine, 100002));
    }

    /** Adds fragment to the host's music editor, recreates it as a rotation does and gives the restored one. */
    private static androidx.fragment.app.Fragment rotatedWith(androidx.fragment.app.Fragment fragment) throws Exception {
        ActivityController<com.app.hero.ui.live.kt.LiveHostEditActivity> host = LiveScreensTest.hostEdit();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "panel").commitNow();
        host.recreate();
        StartApp.settle();
        androidx.fragment.app.Fragment restored = host.get().getSupportFragmentManager().findFragmentByTag("panel");
        host.pause().stop().destroy();
        StartApp.settle();
        return restored;
    }

    @Test
    public void fileInfoPanelSurvivesRotation() throws Exception {
        assertTrue(rotatedWith(new app.chat.message.FileInfoFragment(new model.ChatMessage())) instanceof app.chat.message.FileInfoFragment);
    }

    @Test
    public void sendMenuSurvivesRotation() throws Exception {
        assertTrue(rotatedWith(new app.chat.message.SendMsgMenuFragment(true)) instanceof app.chat.message.SendMsgMenuFragment);
    }
}
