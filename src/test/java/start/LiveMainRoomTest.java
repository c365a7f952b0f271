package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import app.gift2.SongInfo;
import app.live.LiveManager;

/** The older room page (LiveMainActivity) on LiveManager's engine: what the room reports reaches the screen, and link-mic. */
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
        assertEquals(1, chat(room).split(java.util.regex.Pattern.quote(started), -1).length - 1);

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void eachUserSignedInInTurnPicksASongInTheRoom() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        app.util.Prefs.setAgreed(true);
        String[][] users = {{"cedar", "cedar123", "100002"}, {"birch", "13800000003", "100003"}, {"maple", "maple123", "100001"}};
        // Birch's account has this phone bound on the server.
        server.Users.get("100003").phone = "13800000003";
        for (String[] user : users) {
            // Each signs in while the one before is signed in: birch by phone code, cedar and maple on the ID screen.
            boolean byPhone = user == users[1];
            Class<? extends android.app.Activity> screen = byPhone ? com.app.hero.ui.account.TePhoneNewLoginActivity.class
                    : com.app.hero.ui.account.AccountMailOrIDLoginActivity.class;
            android.app.Activity login = org.robolectric.Robolectric.buildActivity(screen).setup().get();
            if (byPhone) {
                login.findViewById(R.id.change_login_mode).performClick();
            }
            ((android.widget.TextView) login.findViewById(byPhone ? R.id.phone_et : R.id.account_et)).setText(byPhone ? user[1] : user[0]);
            // The account's suggestions are published on the main thread, and a new account clears the password: typed first.
            StartApp.settle();
            if (!byPhone) {
                ((android.widget.TextView) login.findViewById(R.id.pwd_et_x)).setText(user[1]);
            }
            // A first sign-in after the agreement's version is known records it and asks for a second tap.
            for (int tap = 0; tap < 2 && !user[2].equals(app.chorus.download.UserSession.getInstance().getUserId()); tap++) {
                if (byPhone) {
                    ((android.widget.TextView) login.findViewById(R.id.verify_code_et)).setText(AccountJobsTest.requestSmsCode(login, user[1]));
                }
                login.findViewById(R.id.login_btn).performClick();
                LiveRoomJobsTest.settle();
                LiveRoomsTest.await(() -> user[2].equals(app.chorus.download.UserSession.getInstance().getUserId()));
            }
            assertEquals(user[2], app.chorus.download.UserSession.getInstance().getUserId());
            if (user == users[0]) {
                // The app's start with cedar signed in: its message channel (HeroOkWS of the server's config) opens.
                app.chorus.download.SystemMessageManager.Companion.get().disconnect();
                app.config.ServerConfigManager.getInstance().fetchConfig();
            }
            // The room is joined on the channel as the signed-in user, whose song picked there is accepted.
            ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom(user[2], "101");
            LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains(user[2]));
            assertTrue(server.LiveSocket.members(101).toString(), server.LiveSocket.members(101).contains(user[2]));
            LiveManager.getInstance().addSong(controller.get(), LiveSongQueueTest.picked("1002", "春天的信", 215));
            LiveSongQueueTest.settleList();
            LiveRoomsTest.await(() -> LiveManager.getInstance().getCurrentSongInfo() != null
                    && user[2].equals(LiveManager.getInstance().getCurrentSongInfo().getUserId()));
            assertEquals(user[0], "春天的信", LiveManager.getInstance().getCurrentSongInfo().getSongName());
            assertEquals(user[2], LiveManager.getInstance().getCurrentSongInfo().getUserId());

            controller.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /** What the singer's own device does on the room engine: userId is in the room and sings song, with two linked-mic places. */
    @SuppressWarnings("unchecked")
    static com.welrafen.okelive.QueueSong singOnEngine(long userId, String name, SongInfo song) throws Exception {
        com.welrafen.okelive.OkeLive live = LiveManager.getInstance().getOkeLive();
        com.welrafen.okelive.QueueUser singer = new com.welrafen.okelive.QueueUser();
        singer.userId = userId;
        singer.userData = app.gift2.UserInfo.toJson(new app.gift2.UserInfo(String.valueOf(userId), name)).toString().getBytes("UTF-8");
        com.welrafen.okelive.QueueSong queued = new com.welrafen.okelive.QueueSong();
        queued.iid = 100;
        queued.userId = userId;
        queued.songData = SongInfo.toJsonString(song).getBytes("UTF-8");
        queued.lmSwitch = true;
        queued.maxLmCount = 2;
        synchronized (live) {
            ((java.util.List<Object>) field(live, "users")).add(singer);
            ((java.util.List<Object>) field(live, "songs")).add(queued);
            java.lang.reflect.Method start = com.welrafen.okelive.OkeLive.class.getDeclaredMethod("startSing", com.welrafen.okelive.QueueSong.class);
            start.setAccessible(true);
            start.invoke(live, queued);
        }
        LiveRoomJobsTest.settle();
        return queued;
    }

    /** The lines of the room's chat list (its adapter's messages; only a few rows fit on the host's screen), one per line. */
    static String chat(LiveMainActivity room) throws Exception {
        StringBuilder out = new StringBuilder();
        for (Object message : (java.util.List<?>) field(room, "chatMessages")) {
            out.append(((app.gift2.GiftMessage) message).getMsgContent()).append('\n');
        }
        return out.toString();
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Clicks view on room and returns the screen it started. */
    static android.app.Activity open(android.app.Activity room, int view) throws Exception {
        room.findViewById(view).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(room).getNextStartedActivity();
        android.app.Activity screen = org.robolectric.Robolectric
                .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        StartApp.settle();
        return screen;
    }

    @Test
    public void audienceLinksTheMicOfTheSongOnStage() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();
        SongInfo duet = song("1001", "晚风里的灯", "100003", "birch");
        duet.setSongSingType(1);
        com.welrafen.okelive.QueueSong onStage = singOnEngine(100003, "birch", duet);

        // The singer bar's join button opens the song's mic places; joining asks the server, then the engine.
        android.app.Activity places = open(room, R.id.iv_chrous);
        ((android.widget.Button) LiveRoomJobsTest.shownText(places.getWindow().getDecorView(), "加入")).performClick();
        LiveRoomJobsTest.settle();
        assertEquals(chat(room), 100002, onStage.reqLmUsers[0]);
        // The request shows in the chat: who asks the singer, for which song.
        assertTrue(chat(room), chat(room).contains("birch  to link mics for 晚风里的灯"));

        // The singer's device accepts: the song on stage holds the user on its linked mic.
        LiveManager.getInstance().getOkeLive().acceptLm(onStage.iid, 100002);
        LiveRoomJobsTest.settle();
        assertEquals(java.util.Arrays.asList("100002"), LiveManager.getInstance().getCurrentSongInfo().getLmUsers());

        // Leaving the linked mic (what the join screen's leave does) frees the place.
        LiveManager.getInstance().exitChorus(LiveManager.getInstance().getCurrentSongInfo().getSongId(), "100002", false);
        LiveRoomJobsTest.settle();
        assertEquals(0, onStage.lmUsers.length);
        assertTrue(LiveManager.getInstance().getCurrentSongInfo().getLmUsers().isEmpty());

        controller.pause().stop().destroy();
        StartApp.settle();
    }
    @Test
    public void linkMicCheckRefusesASongNotInTheCatalogue() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");

        assertFalse(new app.api.RoomApi().checkLinkMicPermission(101, 100002, 1, "999999", 0));
        StartApp.settle();
        assertEquals("[歌曲不存在]", LiveRoomJobsTest.texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()));
        assertTrue(new app.api.RoomApi().checkLinkMicPermission(101, 100002, 1, "1001", 0));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void paidRoomStaysClosedWithAnEmptyBalance() throws Exception {
        server.PayService.setBalance("100002", 0, 0);
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "103");
        LiveMainActivity room = controller.get();
        // Room 103's agreement (LiveMainJobsTest) comes first unless this user accepted it before.
        android.view.View agree = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_agreement_Tv);
        if (agree != null) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            agree.performClick();
            LiveRoomJobsTest.settle();
        }

        // The room's price is shown instead of the room, whose engine is not entered; OK leaves.
        android.view.View prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String price = room.getString(R.string.live_need_fee, "50" + room.getString(R.string.coin_str));
        assertTrue(LiveRoomJobsTest.texts(prompt), LiveRoomJobsTest.texts(prompt).contains("[" + price + "]"));
        assertFalse(LiveManager.getInstance().isConnected());
        LiveRoomSettingsTest.clickText(prompt, room.getString(R.string.dia_ok_str));
        assertTrue(room.isFinishing());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void moreMenuRankShowsTheHonorList() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();
        com.welrafen.okelive.QueueSong onStage = singOnEngine(100003, "birch", song("1001", "晚风里的灯", "100003", "birch"));
        // Maple, in the room, gives the song on stage priority (its honor): the engine reports it to the page.
        com.welrafen.okelive.QueueUser maple = new com.welrafen.okelive.QueueUser();
        maple.userId = 100001;
        maple.userData = app.gift2.UserInfo.toJson(new app.gift2.UserInfo("100001", "maple")).toString().getBytes("UTF-8");
        com.welrafen.okelive.OkeLive live = LiveManager.getInstance().getOkeLive();
        synchronized (live) {
            ((java.util.List<Object>) field(live, "users")).add(maple);
        }
        live.prioritySong(onStage.iid, 100001, true, 1);
        LiveRoomJobsTest.settle();

        // The More menu's rank entry (the server's room menu) turns to the honor tab.
        room.findViewById(R.id.ivMore).performClick();
        StartApp.settle();
        android.widget.GridView menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gvMore);
        android.view.View rank = LiveRoomJobsTest.shownText(menu, "Room rank");
        while (rank.getParent() != menu) rank = (android.view.View) rank.getParent();
        menu.performItemClick(rank, menu.indexOfChild(rank), 0);
        LiveRoomJobsTest.settle();

        assertEquals(room.getString(R.string.live_room_title_honor, 1), LiveRoomJobsTest.text(room, R.id.titleHonorView));
        String rows = LiveRoomJobsTest.texts(room.findViewById(R.id.swipe_target));
        assertTrue(rows, rows.startsWith("[1. maple"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** A room web page of room on the older page navigates to order, as its links do. */
    static void webOrder(LiveMainActivity room, String order) throws Exception {
        android.webkit.WebView web = new android.webkit.WebView(room);
        new com.app.hero.ui.webview.WebViewController(room, web, server.Server.base() + "/view/room_" + LiveManager.getInstance().getRoomId() + ".html");
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, order);
        LiveRoomJobsTest.settle();
    }

    @Test
    public void hostTakesAndEndsTheHostSongInAHostMicRoom() throws Exception {
        // Room 101 is no host-mic room: the room page's order is refused.
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100001", "101");
        webOrder(controller.get(), "http://open_host_mic");
        String warning = LiveRoomJobsTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(warning, warning.contains("[暂不支持主持功能]"));
        controller.pause().stop().destroy();
        StartApp.settle();

        // In Harbour Stage (105, a host-mic room) its owner Maple's order puts the host's song on stage.
        controller = LiveRoomJobsTest.openMainRoom("100001", "105");
        LiveMainActivity room = controller.get();
        webOrder(room, "http://open_host_mic");
        assertEquals("主持麦序", LiveRoomJobsTest.text(room, R.id.tvSongName));
        assertEquals("Maple", LiveRoomJobsTest.text(room, R.id.tvSingerName));
        String chat = LiveRoomJobsTest.texts(room.findViewById(R.id.swipe_target));
        assertTrue(chat, chat.contains("[System: Maple 准备主持中...]") && chat.contains("[System: Maple 开始主持了]"));

        // The host's song menu: 主持麦序 or 点歌, which opens the song page.
        room.findViewById(R.id.ivPriviNix).performClick();
        android.view.View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("[主持麦序][点歌][取消]", LiveRoomJobsTest.texts(menu));
        LiveRoomSettingsTest.clickText(menu, "点歌");
        assertEquals(com.app.hero.ui.live.LiveRoomPrivinixActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(room).getNextStartedActivity().getComponent().getClassName());

        // Cedar's song waits behind the host's.
        LiveSongQueueTest.cedarEntersWithHisSong(700);

        // 结束主持 ends the host's song; Cedar's is next: its start line, the stage.
        room.findViewById(R.id.ivPrivinixEdit).performClick();
        LiveRoomSettingsTest.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束主持");
        LiveRoomJobsTest.settle();
        assertFalse(LiveManager.getInstance().isPresentSinging());
        chat = chat(room);
        assertTrue(chat, chat.contains("Maple 结束主持\n"));
        assertTrue(chat, chat.contains(room.getString(R.string.start_song) + "《长夜的歌》\n"));
        assertEquals("长夜的歌", LiveRoomJobsTest.text(room, R.id.tvSongName));
        // The order again queues the host's song behind Cedar's: its row on the song list names the owner.
        webOrder(room, "http://open_host_mic");
        String rows = LiveRoomJobsTest.texts(open(room, R.id.ivKFriend).findViewById(R.id.lvKFriend));
        assertTrue(rows, rows.contains("[Maple 《主持麦序》]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
