package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chorus.download.AppSystemMessageManager;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;
import app.util.ByteUtil;

import com.app.hero.ui.page.live.LiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

/** The room half of the live rooms, run from their screens against the server. */
@RunWith(AppTestRunner.class)
public class LiveRoomsTest {

    /** Runs the main looper until check holds (the socket answers on its own threads). */
    static void await(java.util.function.BooleanSupplier check) throws Exception {
        for (int i = 0; i < 100 && !check.getAsBoolean(); i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void roomSocketCarriesAMessageToTheOtherMember() throws Exception {
        // Signed in, the app reads the server's config (as its background service does) and opens
        // its message channel at HeroOkWS; entering the room joins the room on it.
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        SystemMessageManager.Companion.get().clearMessages();
        UserSession.getInstance().setCurrentUserId("100002");
        app.config.ServerConfigManager.getInstance().fetchConfig();
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        await(() -> server.LiveSocket.members(101).contains("100002"));
        assertTrue(server.LiveSocket.members(101).contains("100002"));

        // A second member (maple) on its own channel joins the same room and speaks.
        UserSession.getInstance().setCurrentUserId("100001");
        AppSystemMessageManager maple = new AppSystemMessageManager();
        maple.updateUrl(SystemMessageManager.Companion.get().getDefaultUrl());
        UserSession.getInstance().setCurrentUserId("100002");
        await(() -> server.LiveSocket.members(0).contains("100001"));
        controller.get().findViewById(com.app.hero.ui.R.id.chatButton).performClick();
        android.view.View room = controller.get().getWindow().getDecorView();

        // Said before maple joined the room: the server hands it to no one.
        maple.sendData(roomMessage(101, "too early"));
        maple.joinRoom(101);
        await(() -> server.LiveSocket.members(101).contains("100001"));
        maple.sendData(roomMessage(101, "hello from maple"));
        await(() -> LiveJobsTest.rows(room, "hello from maple") > 0);
        assertEquals(1, LiveJobsTest.rows(room, "hello from maple"));
        assertEquals(0, LiveJobsTest.rows(room, "too early"));
        maple.disconnect();
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** A chat message to a room as the message channel frames it: 1, the room id, a join time (the server puts each member's own), the JSON. */
    static byte[] roomMessage(int roomId, String words) {
        byte[] text = ("{\"type\":1,\"msgContent\":\"" + words + "\",\"sendUserId\":\"100001\",\"sendUserName\":\"maple\"}")
                .getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[9 + text.length];
        frame[0] = 1;
        System.arraycopy(ByteUtil.longToBytes(roomId, false, 4), 0, frame, 1, 4);
        System.arraycopy(text, 0, frame, 9, text.length);
        return frame;
    }

    /** Opens the home page and taps its K歌 tab. */
    static android.app.Activity kSongTab() throws Exception {
        android.app.Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        ((android.view.ViewGroup) home.findViewById(com.app.hero.ui.R.id.bottomBar)).getChildAt(0).performClick();
        StartApp.settle();
        return home;
    }

    @Test
    public void kSongTabShowsTheServersSongTypes() throws Exception {
        // The first visit fetches the K-song config (GetKtvInfo) into the cache; the next start reads it.
        kSongTab().finish();
        StartApp.settle();
        android.app.Activity home = kSongTab();
        String screen = StartApp.describe(home);
        assertTrue(screen, screen.contains("\"流行\"") && screen.contains("\"民谣\"") && screen.contains("\"新人福利\""));

        // 已点唱 (an order) opens the downloaded songs; 新人福利 (a server page) loads through the server setting
        SongJobsTest.download(SongJobsTest.catalogueSong("星星"));
        SongJobsTest.download(SongJobsTest.catalogueSong("晚风"));
        ((android.view.View) SongJobsTest.texts(home.getWindow().getDecorView(), "已点唱").get(0).getParent()).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(com.app.hero.ui.AlreadyDownloadActivity.class.getName(), next.getComponent().getClassName());
        android.app.Activity songs = SongJobsTest.open(com.app.hero.ui.AlreadyDownloadActivity.class, next);
        assertTrue(StartApp.describe(songs), SongJobsTest.shows(songs, "星星不说话") && SongJobsTest.shows(songs, "晚风里的灯"));
        ((android.view.View) SongJobsTest.texts(home.getWindow().getDecorView(), "新人福利").get(0).getParent()).performClick();
        android.view.View page = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(server.Server.base() + "/view/free_reward.html", org.robolectric.Shadows.shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
        // an order that the dialog's page navigates to runs in the app, as on every other page
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) page).getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) page, "http://go_been_sing"));
        assertEquals(com.app.hero.ui.AlreadyDownloadActivity.class.getName(), org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roomNotesAndTheLeadVocalOfACatalogueSong() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        java.util.ArrayList<app.ktv.note.NoteInfo2> notes = new app.ktv.note.NoteRepository().loadNotes("100001");
        assertEquals("新人福利", notes.get(0).getTitle());
        assertEquals(2, notes.size());

        String lead = app.bgmusic.BackgroundItem.Companion.doLoadLeadInfo("1001");
        assertTrue(lead, new org.json.JSONObject(lead).getString("a").endsWith("/mp3/lead/1001.wav"));
        assertEquals(1, new org.json.JSONObject(app.bgmusic.BackgroundItem.Companion.doLoadLeadInfo("9999")).getInt("o"));
    }

    @Test
    public void aLeadVocalTheServerHasNoneOfReportsAFailureAndIsAskedForAgain() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        app.bgmusic.BackgroundItem lead = app.bgmusic.BackgroundItem.Companion.getInstance();
        lead.setSdk(new com.welrafen.okelive.OkeLive());
        lead.startSing(0, 2, "9999");
        java.util.List<String> errors = new java.util.ArrayList<>();
        lead.setCallback(new app.bgmusic.DownloadCallback() {
            public void onStart() {}
            public void onProgress(int progress) {}
            public void onSuccess() {}
            public void onError(String error) { errors.add(error); }
            public void onCancel() {}
        });
        lead.toggleGalnoTec();
        await(() -> errors.size() == 1);
        assertEquals(1, errors.size());
        // The next tap asks the server again instead of switching a lead that never loaded.
        assertTrue(!lead.toggleGalnoTec());
        await(() -> errors.size() == 2);
        lead.release();
    }

    @Test
    public void aLeadVocalDownloadThatCannotConnectReportsAFailure() throws Exception {
        // The lead file's host takes no connection: the download ends in -1 with a message, so its screen stops waiting.
        int port;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        java.io.File target = java.io.File.createTempFile("lead", ".wav");
        target.delete();
        java.util.concurrent.CompletableFuture<String> failure = new java.util.concurrent.CompletableFuture<>();
        new app.network.FileDownloadTask("http://127.0.0.1:" + port + "/mp3/lead/1001.wav", target.getPath(), 0, (p, err) -> {
            if (p < 0) {
                failure.complete(err);
            }
            return kotlin.Unit.INSTANCE;
        }).start();
        assertTrue(failure.get(10, java.util.concurrent.TimeUnit.SECONDS) != null);
    }

    /** The home screen's room-list page of the given type, after its tab is selected. */
    static android.view.View roomTab(android.app.Activity home, int index, Class<?> page) throws Exception {
        ((com.google.android.material.tabs.TabLayout) home.findViewById(com.app.hero.ui.R.id.tabLayout)).getTabAt(index).select();
        StartApp.settle();
        return find(home.getWindow().getDecorView(), page);
    }

    static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void roomListTabsRecommendedAndPublic() throws Exception {
        UserSession.getInstance().setCurrentUserId("100003");
        UserSession.getInstance().setLoginState(true);
        android.app.Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");

        android.view.View recommended = find(home.getWindow().getDecorView(), com.app.hero.ui.live.view.KLiveRecommendView.class);
        assertEquals(1, LiveJobsTest.rows(recommended, "Maple Lounge"));
        assertEquals(1, LiveJobsTest.rows(recommended, "Night Owls"));
        android.view.View system = roomTab(home, 1, com.app.hero.ui.live.view.KLivePublicView.class);
        assertEquals(1, LiveJobsTest.rows(system, "Harbour Stage"));
        assertEquals(0, LiveJobsTest.rows(system, "Maple Lounge"));
    }

    /** The texts of the dialog on top. */
    static String dialogText() {
        return LiveRoomJobsTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void boxTabOpeningAndUpgradingARoomNeedDiamonds() throws Exception {
        UserSession.getInstance().setCurrentUserId("100001");
        UserSession.getInstance().setLoggedIn(true);
        android.app.Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        android.view.View box = roomTab(home, 4, com.app.hero.ui.live.view.LiveRoomView.class);
        // The box page loads its box types a moment after it shows.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        StartApp.settle();
        String notEnough = "[" + home.getString(com.app.hero.ui.R.string.exch_gold_lack3) + "]";

        // Open a room of the first box type (300 diamonds): confirmed, then refused for the balance.
        ((android.view.ViewGroup) find(box, androidx.recyclerview.widget.RecyclerView.class)).getChildAt(0).performClick();
        StartApp.settle();
        LiveRoomJobsTest.shownText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.getString(com.app.hero.ui.R.string.dia_ok_str)).performClick();
        StartApp.settle();
        assertTrue(dialogText(), dialogText().contains(notEnough));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // Upgrade room 101: the upgrade choices, the first of them refused for the balance.
        ((android.widget.EditText) box.findViewById(com.app.hero.ui.R.id.queryEdit)).setText("101");
        box.findViewById(com.app.hero.ui.R.id.updateRoomBtn).performClick();
        StartApp.settle();
        assertTrue(dialogText(), dialogText().contains("[Small Box]"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.app.hero.ui.R.id.rl_layout2).performClick();
        StartApp.settle();
        assertTrue(dialogText(), dialogText().contains(notEnough));
    }

    @Test
    public void animationSwitchesHoldOnlyForASignedInUser() throws Exception {
        UserSession.getInstance().setCurrentUserId("100001");
        android.app.Activity screen = StartApp.launch("com.app.hero.ui.live.kt.LiveRoomAnimationSettingActivity", "");
        android.widget.CompoundButton gift = screen.findViewById(com.app.hero.ui.R.id.live_anim_setting_gift_switch);
        android.widget.CompoundButton car = screen.findViewById(com.app.hero.ui.R.id.live_anim_setting_car_switch);
        boolean giftOn = gift.isChecked();
        gift.performClick();
        StartApp.settle();
        assertEquals(!giftOn, gift.isChecked());

        // Signed out, the server refuses and the switch goes back.
        UserSession.getInstance().setCurrentUserId("");
        boolean carOn = car.isChecked();
        car.performClick();
        StartApp.settle();
        assertEquals(carOn, car.isChecked());
    }

    @Test
    public void luckyBubbleListsWhoCaughtIt() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        for (String user : new String[] {"100001", "100002"}) {
            UserSession.getInstance().setCurrentUserId(user);
            app.bgmusic.LuckyBubbleClickManager.Companion.getInstance().onBubbleClick(new app.bgmusic.LuckyBubble.BubbleInfo("bubble-7", 1));
            Thread.sleep(1500);
        }
        Object[] caught = new app.reward.RoomRewardFetcher().fetchRewardPage("bubble-7", 1);
        assertEquals("幸运泡泡", caught[0]);
        assertEquals(2, ((java.util.List<?>) caught[1]).size());
        Object[] none = new app.reward.RoomRewardFetcher().fetchRewardPage("bubble-8", 1);
        assertEquals(0, ((java.util.List<?>) none[1]).size());
    }

    @Test
    public void extendingARoomAddsItsDaysToTheTimeLeft() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        app.api.RoomApi api = new app.api.RoomApi();
        int before = api.getRoomExtendTime("102");
        server.PayService.setBalance("100002", 300, 0);
        try {
            assertEquals("", api.continueRoom("100002", "102", "11").message);
        } finally {
            server.PayService.setBalance("100002", 0, 0);
        }
        assertTrue(api.getRoomExtendTime("102") >= before + 30 * 86400 - 5);
        assertEquals(0, api.getRoomExtendTime("999"));
    }
}
