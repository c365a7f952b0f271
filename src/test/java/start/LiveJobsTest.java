/*
 * Drives the live-room screens under Robolectric against the test server and checks the results in
 * three places: the views, the shared room SDK singleton (OkeLiveSdk and its engine), and the
 * server's HTTP replies. openRoom launches LiveActivity for a given user and room. Helpers then
 * find views by their text, tap the nearest clickable ancestor, and answer whichever dialog is on
 * top. Every action is followed by StartApp.settle or LiveRoomJobsTest.settle, so work queued on
 * the main looper runs before the next check. enterEngine stands in for another member's device:
 * it writes into the engine's private user and song lists under the engine's monitor, then fires
 * the engine's listener on the engine's own executor. Each test ends by closing the screens it
 * opened and settling, because the SDK connection and the music player are singletons that outlive
 * a single test.
 */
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

    /**
     * Returns a controller whose activity is already resumed, because setup() runs create, start,
     * postCreate, resume and visible. The caller owns the controller and must destroy it so that
     * the room is left again.
     */
    static ActivityController<LiveActivity> openRoom(String userId, int roomId) throws Exception {
        // initApp runs before every room is opened, so a test can open a room without first
        // launching the app through StartApp.
        android.app.Application application = RuntimeEnvironment.getApplication();
        ((com.app.hero.ui.context.HeroApplication) application).initApp();
        // The current user id decides who enters the room. enterAndLeaveRoom then checks this same
        // id on ProtocolService.
        app.chorus.download.UserSession.getInstance().setCurrentUserId(userId);
        // The room is the screen on top: a player screen an earlier test left resumed stops listening, as on its onPause.
        player.MusicPlayer.getInstance().setActivityListener(null);
        player.MusicPlayer.getInstance().setListener(null);
        player.MusicPlayer.getInstance().setPlayListener(null);
        player.MusicPlayer.getInstance().setPlaybackListener(null);
        // Settles once before building the activity, so work posted by initApp and by clearing the
        // listeners has already run when the room starts.
        StartApp.settle();
        // The room id goes in as an int extra under "live#room_id". For example,
        // openRoom("100002", 101) asks LiveActivity for room 101.
        Intent intent = new Intent(application, LiveActivity.class).putExtra("live#room_id", roomId);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        // The second settle lets the room entry finish, including its network calls and any dialog
        // the room opens. Callers can read names, counts and the connection state straight away.
        StartApp.settle();
        return controller;
    }

    /** Answers the dialog on top with its right-hand (OK) button. */
    static void confirm() throws Exception {
        // Takes the last platform AlertDialog that Robolectric recorded. If none was shown, dialog
        // is null and the click below throws NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    /**
     * Entering sets three things at once: the title views, the protocol service's membership, and
     * the engine's private "entered" flag. Destroying the page clears both the connection and the
     * flag.
     */
    @Test
    public void enterAndLeaveRoom() throws Exception {
        ActivityController<LiveActivity> controller = openRoom("100002", 101);
        Activity room = controller.get();
        assertEquals("Maple Lounge", ((TextView) room.findViewById(R.id.roomName)).getText().toString());
        assertEquals("101", ((TextView) room.findViewById(R.id.roomId)).getText().toString());
        assertTrue(ProtocolService.getInstance().isUserInRoom("100002"));
        // The cast to OkeLiveSdk is needed because getInstance is typed as LiveController, and
        // getLive is reached only through OkeLiveSdk.
        com.welrafen.okelive.OkeLive engine = ((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive();
        // "entered" is a private engine field, read by reflection through LiveMainRoomTest.field
        // and unboxed from Object.
        assertTrue((Boolean) LiveMainRoomTest.field(engine, "entered"));

        // Destroying the activity is what leaves the room. After the settle, isConnected must be
        // false.
        controller.pause().stop().destroy();
        StartApp.settle();
        assertFalse(OkeLiveSdk.Companion.isConnected());
        // The room's engine is left too.
        assertFalse((Boolean) LiveMainRoomTest.field(engine, "entered"));
    }

    /** From the home page, while room page playing plays: the row named name is tapped, the switch confirmed, and the intent handed to the playing page (singleTop). */
    static ActivityController<LiveActivity> switchTo(ActivityController<com.app.hero.ui.HomeActivity> home, String name, ActivityController<LiveActivity> playing) throws Exception {
        // Finds the text view on the home window that shows the room's name. That view is usually
        // a child of the row, not the clickable row itself.
        android.view.View row = LiveRoomJobsTest.shownText(home.get().getWindow().getDecorView(), name);
        // Climbs parents until one has a click listener, which is the row. The loop assumes such
        // an ancestor exists; past the decor view, getParent is no longer a View and the cast
        // fails.
        while (!row.hasOnClickListeners()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        StartApp.settle();
        // The switch asks for confirmation, and its OK entry is found by the dia_ok_str text in
        // the latest dialog.
        LiveRoomJobsTest.shownText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.get().getString(R.string.dia_ok_str)).performClick();
        StartApp.settle();
        // The intent clears the top of the task down to the room page, which LiveActivity's singleTop gets in onNewIntent.
        playing.newIntent(org.robolectric.Shadows.shadowOf(home.get()).getNextStartedActivity());
        // The page that is returned is the same instance the caller passed in. Only its intent
        // changed, so the caller's controller stays valid for the next switch.
        LiveRoomJobsTest.settle();
        return playing;
    }

    /**
     * Switches twice through the same LiveActivity, 102 to 101 and then 101 to 102. After each
     * switch it checks that the server's socket membership moved with the page and left the old
     * room behind.
     */
    @Test
    public void homeLinkSwitchesFromAPlayingRoom() throws Exception {
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        // The home page's room rows are used signed in, both in the session and on the channel.
        LivePrivateChatTest.signInOnTheChannel();
        ActivityController<LiveActivity> first = openRoom("100002", 102);
        ActivityController<com.app.hero.ui.HomeActivity> home = Robolectric.buildActivity(com.app.hero.ui.HomeActivity.class).setup();
        StartApp.settle();
        // Room 101's row on the home page while room 102 plays, then 102's while 101 plays: each page shows its own room.
        ActivityController<LiveActivity> second = switchTo(home, "Maple Lounge", first);
        assertEquals("Maple Lounge", ((TextView) second.get().findViewById(R.id.roomName)).getText().toString());
        assertEquals("101", ((TextView) second.get().findViewById(R.id.roomId)).getText().toString());
        // Membership on the server's socket changes asynchronously after the switch, so await
        // polls until 100002 appears in 101. Only then are both rooms checked.
        LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains("100002"));
        assertTrue(server.LiveSocket.members(101).contains("100002"));
        assertFalse(server.LiveSocket.members(102).contains("100002"));
        // second is the same controller as first, so this switches that single page back to Cedar
        // Hall (room 102).
        ActivityController<LiveActivity> third = switchTo(home, "Cedar Hall", second);

        LiveActivity room = third.get();
        assertEquals("Cedar Hall", ((TextView) room.findViewById(R.id.roomName)).getText().toString());
        assertEquals("102", ((TextView) room.findViewById(R.id.roomId)).getText().toString());
        // The user count view must be on screen after the switch, not merely present in the
        // layout.
        assertTrue(room.findViewById(R.id.user_count_text).isShown());
        assertTrue(OkeLiveSdk.Companion.isConnected());
        LiveRoomsTest.await(() -> server.LiveSocket.members(102).contains("100002"));
        assertTrue(server.LiveSocket.members(102).contains("100002"));
        assertFalse(server.LiveSocket.members(101).contains("100002"));

        third.pause().stop().destroy();
        home.pause().stop().destroy();
        StartApp.settle();
        assertFalse(OkeLiveSdk.Companion.isConnected());
    }

    /**
     * 100002 sings in 101 with another member's song queued. Switching to 102 must leave 102 with
     * no current song, drop the 101 queue from the shared engine, and count only 102's own
     * audience.
     */
    @Test
    public void singerSwitchesRoomsFromTheHomePage() throws Exception {
        LivePrivateChatTest.signInOnTheChannel();
        // singOnStage leaves 100002 singing in room 101, as the next assertion shows by the
        // current song's name.
        ActivityController<LiveActivity> room = LiveSingGiftTest.singOnStage("100002");
        com.app.hero.ui.page.live.utils.LiveController live = OkeLiveSdk.Companion.getInstance();
        assertEquals("晚风里的灯", live.observeCurrentSong().getValue().getSongName());
        // Birch's song is queued behind hers in 101.
        com.welrafen.okelive.OkeLive engine = ((OkeLiveSdk) live).getLive();
        // A queued song from user 100003 with iid 880. Its songData is JSON bytes naming song
        // 1001.
        com.welrafen.okelive.QueueSong birchs = new com.welrafen.okelive.QueueSong();
        birchs.iid = 880;
        birchs.userId = 100003;
        birchs.songData = "{\"song_id\":\"1001\",\"songName\":\"远方的火车\"}".getBytes("UTF-8");
        // The engine now holds 100003 as a member and birchs behind the current song. Both are
        // pushed to the page through the listener.
        enterEngine(engine, 100003, "{\"nickName\":\"Birch\",\"iconUrl\":\"\"}", birchs);
        ActivityController<com.app.hero.ui.HomeActivity> home = Robolectric.buildActivity(com.app.hero.ui.HomeActivity.class).setup();
        StartApp.settle();
        switchTo(home, "Cedar Hall", room);
        LiveRoomsTest.await(() -> server.LiveSocket.members(102).contains("100002"));
        // Room 102's stage has no song and its queue no 101 song, and her next song there is the current one.
        assertEquals(null, live.observeCurrentSong().getValue());
        // engine still points at the same engine object after the switch. Its "songs" list must no
        // longer hold the 101 song.
        assertFalse(((java.util.List<?>) LiveMainRoomTest.field(engine, "songs")).contains(birchs));
        // runBlocking bridges into the suspending addSong: the lambda receives the coroutine scope
        // and the continuation and hands the continuation to addSong.
        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> live.addSong(song("1008", "山那边的歌"), continuation));
        // Adding a song in an empty room calls its singer first. Tapping Start singing is what
        // makes it current.
        LiveChallengeTest.startCalledSong();
        assertEquals("山那边的歌", live.observeCurrentSong().getValue().getSongName());
        // 102's user count counts its own, Cedar alone.
        assertEquals(Integer.valueOf(1), kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> kotlinx.coroutines.flow.FlowKt.first(live.observeAudienceCount(), continuation)));

        room.pause().stop().destroy();
        home.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void roomsEnteredAreListedOnTheVisitedTab() throws Exception {
        // Opens 105 and then 102, so 102 is the latest entry. That order is what the position
        // check below expects.
        for (int roomId : new int[] {105, 102}) {
            ActivityController<LiveActivity> room = openRoom("100001", roomId);
            room.pause().stop().destroy();
            StartApp.settle();
        }
        // The home page is launched logged in, so that its visited tab lists rooms.
        app.chorus.download.UserSession.getInstance().setLoginState(true);
        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        // roomTab opens tab index 3 and reads its KLiveHistoryGateView. texts wraps each text
        // view's text in brackets, so "[Cedar Hall]" matches only a view that says exactly that.
        String visited = LiveRoomJobsTest.texts(LiveRoomsTest.roomTab(home, 3, com.app.hero.ui.live.view.KLiveHistoryGateView.class));
        int cedar = visited.indexOf("[Cedar Hall]");
        // Each once, the latest first.
        assertTrue(visited, cedar >= 0 && cedar == visited.lastIndexOf("[Cedar Hall]") && cedar < visited.indexOf("[Harbour Stage]"));
        home.finish();
        StartApp.settle();
    }

    /** How many text views under view (shown or not) hold exactly text. */
    static int rows(android.view.View view, String text) {
        // Counts by contains, not by equality. A row reading "Birch: hello room" counts once for
        // "hello room".
        int n = view instanceof TextView && ((TextView) view).getText().toString().contains(text) ? 1 : 0;
        // Recurses through every child whether shown or not. The count is the sum over the whole
        // subtree, so two rows with the same text give 2.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                n += rows(group.getChildAt(i), text);
            }
        }
        return n;
    }

    /** The room's public chat list (AudienceChatAdapter's) under view. */
    static androidx.recyclerview.widget.RecyclerView chatList(android.view.View view) {
        // Matches on the adapter's type rather than an id. The first matching list found
        // depth-first in child order is returned, and null if there is none.
        if (view instanceof androidx.recyclerview.widget.RecyclerView
                && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() instanceof com.app.hero.ui.page.live.audience.AudienceChatAdapter) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = chatList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the input panel with inputButton, then types and sends in every InputPanelFragment
     * found. If none is attached, nothing is sent and no error is raised.
     */
    static void say(LiveActivity room, String text) throws Exception {
        room.findViewById(R.id.inputButton).performClick();
        StartApp.settle();
        for (androidx.fragment.app.Fragment f : room.getSupportFragmentManager().getFragments()) {
            // The text and the send tap both go through InputPanelFragment's own view, so the
            // page's real send path is taken.
            if (f instanceof app.live.gift3.InputPanelFragment) {
                ((android.widget.EditText) f.requireView().findViewById(R.id.etInput)).setText(text);
                f.requireView().findViewById(R.id.send_msg_btn).performClick();
            }
        }
        StartApp.settle();
    }

    @Test
    public void chatOneRowPerMessageBlankRefused() throws Exception {
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        ActivityController<LiveActivity> controller = openRoom("100003", 102);
        LiveActivity room = controller.get();
        room.findViewById(R.id.chatButton).performClick();
        StartApp.settle();

        say(room, "hello room");
        // Three spaces. The adapter count below proves that no row was added for them.
        say(room, "   ");
        android.view.View chat = room.findViewById(R.id.widget_frame);
        // Exactly one text view under the chat frame contains the message, so it was neither
        // doubled nor dropped.
        assertEquals(1, rows(chat, "hello room"));
        // The room's welcome line, then the one message: the blank one made no row.
        assertEquals(2, chatList(chat).getAdapter().getItemCount());
        // Closed, then a song starts and changes: the chat opens again each time, its start line the last row.
        com.app.hero.ui.page.live.utils.LiveController live = OkeLiveSdk.Companion.getInstance();
        // The same song id "s1" is added twice under two names. Each round's start line is matched
        // by its own name.
        for (String name : new String[] {"River Song", "Sea Song"}) {
            // Back closes the chat panel, so it is shut when the song starts. The chat has to open
            // again by its button.
            room.getOnBackPressedDispatcher().onBackPressed();
            StartApp.settle();
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> live.addSong(song("s1", name), continuation));
            LiveRoomJobsTest.settle();
            // In the second round River Song is still current. nextSong ends it so that Sea Song
            // is called. In the first round nothing is current yet, and the new song is called
            // straight away.
            if (live.observeCurrentSong().getValue() != null) {
                ((OkeLiveSdk) live).getLive().nextSong();
            }
            LiveChallengeTest.startCalledSong();
            room.findViewById(R.id.chatButton).performClick();
            StartApp.settle();
            // Scrolling to the last position makes the RecyclerView bind the newest row. rows sees
            // only bound views, so without the scroll the start line could be missed.
            chatList(chat).scrollToPosition(chatList(chat).getAdapter().getItemCount() - 1);
            StartApp.settle();
            // Exactly one bound row holds the start line made from user 100003's nickname and this
            // round's song name.
            assertEquals(1, rows(chat, "Birch开始演唱《" + name + "》"));
        }

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void audienceTabStaysWhenTheRoomComesBack() throws Exception {
        ActivityController<LiveActivity> controller = openRoom("100003", 102);
        LiveActivity room = controller.get();
        room.findViewById(R.id.chatButton).performClick();
        StartApp.settle();
        androidx.viewpager.widget.ViewPager tabs = LiveRoomSettingsTest.find(room.findViewById(R.id.widget_frame), androidx.viewpager.widget.ViewPager.class);
        // Passing false switches to tab index 2 without a smooth scroll, so the page is set before
        // the settle.
        tabs.setCurrentItem(2, false);
        StartApp.settle();
        // The room leaves the screen and comes back: the tab chosen is still shown.
        controller.pause().stop().restart().resume();
        StartApp.settle();
        assertEquals(2, tabs.getCurrentItem());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** The room page's dialog on top whose title is the string titleRes. */
    static androidx.appcompat.app.AlertDialog dialogTitled(LiveActivity room, int titleRes) {
        // Walks every dialog shown and keeps the last showing appcompat AlertDialog whose
        // alertTitle matches. Returns null if none matches.
        androidx.appcompat.app.AlertDialog found = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof androidx.appcompat.app.AlertDialog) {
                TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
                // contentEquals compares the resource string with the title's CharSequence, which
                // may be spanned.
                if (title != null && room.getString(titleRes).contentEquals(title.getText())) {
                    found = (androidx.appcompat.app.AlertDialog) dialog;
                }
            }
        }
        return found;
    }

    /** Types into the room-password dialog on top (the one asking R.string.input_room_pwd) and confirms. */
    static void answerPassword(LiveActivity room, String password) throws Exception {
        // ask is null if no password dialog is showing, and the lookup below then throws.
        androidx.appcompat.app.AlertDialog ask = dialogTitled(room, R.string.input_room_pwd);
        android.widget.EditText input = null;
        // Of the dialog's touchable views, the last EditText found is the one typed into.
        for (android.view.View v : ask.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.EditText) {
                input = (android.widget.EditText) v;
            }
        }
        input.setText(password);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    @Test
    public void wrongRoomPasswordRefused() throws Exception {
        ActivityController<LiveActivity> controller = openRoom("100001", 104);
        LiveActivity room = controller.get();

        // A wrong password leaves the room unconnected. The second answer only works if the
        // password dialog is shown again after the refusal.
        answerPassword(room, "1111");
        assertFalse(OkeLiveSdk.Companion.isConnected());
        answerPassword(room, "4321");
        assertTrue(OkeLiveSdk.Companion.isConnected());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void paidRoomStaysClosedWithAnEmptyBalance() throws Exception {
        // Sets user 100002's balance to zero on the test server before the paid room is opened.
        server.PayService.setBalance("100002", 0, 0);
        ActivityController<LiveActivity> controller = openRoom("100002", 103);
        LiveActivity room = controller.get();

        // Room 103 asks for its agreement first (LiveMainJobsTest); accepted once its seconds have run.
        android.app.Dialog agreement = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Advances the main looper's clock by three seconds, so the agreement's countdown has run
        // before its accept view is tapped.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        agreement.findViewById(R.id.ensure_agreement_Tv).performClick();
        StartApp.settle();

        // The room's price is asked; accepting it goes to the server's paid entry, which refuses.
        androidx.appcompat.app.AlertDialog price = null;
        // Keeps the last showing appcompat AlertDialog among the dialogs shown. That dialog is the
        // price prompt.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            price = shown instanceof androidx.appcompat.app.AlertDialog && shown.isShowing() ? (androidx.appcompat.app.AlertDialog) shown : price;
        }
        // The message must be the live_need_fee string formatted with "50 " followed by the coin
        // word.
        assertEquals(room.getString(R.string.live_need_fee, "50 " + room.getString(R.string.coin)),
                ((TextView) price.findViewById(android.R.id.message)).getText().toString());
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        // The server's refusal surfaces as a toast, and nothing is joined: the SDK is not
        // connected and the protocol service has no record of the user.
        assertEquals("[余额不足]", LiveSingGiftTest.toast());
        assertFalse(OkeLiveSdk.Companion.isConnected());
        assertFalse(ProtocolService.getInstance().isUserInRoom("100002"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** A song of the catalogue as the room's song book hands it over. */
    static com.app.hero.model.SongItem song(String id, String name) {
        // Every field other than id and name is fixed. Questions and recommendation are null, and
        // the show-time flags are true.
        return new com.app.hero.model.SongItem() {
            public String getSongId() { return id; }
            public String getSongName() { return name; }
            public String getSongArtist() { return "Maple"; }
            public int getSongType() { return 0; }
            public int getLrcType() { return 0; }
            public String getYtVideoId() { return ""; }
            public float getYtOffset() { return 0f; }
            public int getYtBackup() { return 0; }
            public String getQuestionWebZipUrl() { return null; }
            public int getQuestionWebZipVersion() { return 0; }
            public String getRecommend() { return null; }
            public boolean isShowTimeEnabled() { return true; }
            public boolean getShowTime() { return true; }
        };
    }

    /**
     * 100002's own flow comes first: add, start, then delete current, after which the next song is
     * called. The owner's flow follows: cutting another member's current song moves on to that
     * member's next song and posts over_song in the chat.
     */
    @Test
    public void queuedSongBecomesTheCurrentSong() throws Exception {
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        get("/api/EnterRoom?room_id=101&user_id=100002");
        ActivityController<LiveActivity> controller = openRoom("100002", 101);
        com.app.hero.ui.page.live.utils.LiveController live = OkeLiveSdk.Companion.getInstance();
        // The room opens with nothing on stage, so the first added song is the one called.
        assertEquals(null, live.observeCurrentSong().getValue());

        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> live.addSong(song("s1", "River Song"), continuation));
        LiveChallengeTest.startCalledSong();
        assertEquals("River Song", live.observeCurrentSong().getValue().getSongName());
        // Her current song's row in the song list offers Delete current song, after which her next song is called.
        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> live.addSong(song("s2", "Sea Song"), continuation));
        LiveActivity room = controller.get();
        // «River Song» is the row title as the song list shows it, with the marks around the name.
        deleteCurrentSong(room, "«River Song»");
        LiveChallengeTest.startCalledSong();
        assertEquals("Sea Song", live.observeCurrentSong().getValue().getSongName());
        // Only Sea Song is left in the queue after River Song was deleted and Sea Song started.
        assertEquals("1", LiveRoomJobsTest.text(room, R.id.song_count_text));
        // Her own deletion posts the over_song_self line. The owner's deletion further down posts
        // over_song instead.
        assertTrue(chatShows(room, room.getString(R.string.over_song_self)));
        controller.pause().stop().destroy();
        StartApp.settle();

        // The owner Maple cuts Cedar's current song (Cedar's queue of two, the first started on her device).
        controller = openRoom("100001", 101);
        room = controller.get();
        com.app.hero.ui.page.live.utils.LiveController owners = OkeLiveSdk.Companion.getInstance();
        com.welrafen.okelive.OkeLive engine = ((OkeLiveSdk) owners).getLive();
        // Two queued songs of user 100002, with iid 601 and iid 602.
        com.welrafen.okelive.QueueSong[] cedars = new com.welrafen.okelive.QueueSong[2];
        for (int i = 0; i < 2; i++) {
            cedars[i] = new com.welrafen.okelive.QueueSong();
            cedars[i].iid = 601 + i;
            cedars[i].userId = 100002;
            // i == 0 gives "Rain Song" and i == 1 gives "Snow Song", both for song 1001.
            cedars[i].songData = ("{\"song_id\":\"1001\",\"songName\":\"" + (i == 0 ? "Rain" : "Snow") + " Song\"}").getBytes("UTF-8");
        }
        // cedars[0] goes straight into "songs" under the engine's monitor with no listener call.
        // Only enterEngine's snapshot, Rain then Snow, carries both songs to the page.
        synchronized (engine) {
            ((java.util.List<Object>) LiveMainRoomTest.field(engine, "songs")).add(cedars[0]);
        }
        enterEngine(engine, 100002, "{\"nickName\":\"Cedar\",\"iconUrl\":\"\"}", cedars[1]);
        // startSing makes the head of the queue current, which is Rain Song as asserted next.
        engine.startSing();
        LiveRoomJobsTest.settle();
        assertEquals("Rain Song", owners.observeCurrentSong().getValue().getSongName());
        deleteCurrentSong(room, "«Rain Song»");
        // Deleting the current song makes the member's next queued song current, with one song
        // left in the queue.
        assertEquals("Snow Song", owners.observeCurrentSong().getValue().getSongName());
        assertEquals("1", LiveRoomJobsTest.text(room, R.id.song_count_text));
        assertTrue(chatShows(room, room.getString(R.string.over_song)));
        assertTrue(stageShows(room, "Cedar"));
        // As the engine's next song does: no song, then the song, in one pass of the main looper.
        kotlinx.coroutines.flow.MutableStateFlow<Object> current = (kotlinx.coroutines.flow.MutableStateFlow<Object>) (Object) owners.observeCurrentSong();
        Object snow = current.getValue();
        // Both values are set before settling, so the main looper runs only after the pair. The
        // stage must still show the singer afterwards.
        current.setValue(null);
        current.setValue(snow);
        LiveRoomJobsTest.settle();
        assertTrue(stageShows(room, "Cedar"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** Opens the room's song list (its user preview bar), taps the row titled title and picks Delete current song. */
    static void deleteCurrentSong(LiveActivity room, String title) throws Exception {
        // user_preview_bar opens the song list panel inside widget_frame.
        room.findViewById(R.id.user_preview_bar).performClick();
        LiveRoomJobsTest.settle();
        // rowOf needs the exact text, then the loop climbs to the clickable row as switchTo does.
        android.view.View row = rowOf(room.findViewById(R.id.widget_frame), title);
        while (!row.hasOnClickListeners()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        StartApp.settle();
        // Picks Delete current song from the menu that the row tap opened.
        pickMenu(room, R.string.msg_del_curr_song_music);
        LiveRoomJobsTest.settle();
    }

    /** Whether the room's stage (the fragment in android.R.id.custom) shows name. */
    static boolean stageShows(LiveActivity room, String name) {
        // The stage is whatever fragment sits in android.R.id.custom. shownText returns null when
        // name is not shown there.
        return LiveRoomJobsTest.shownText(room.getSupportFragmentManager().findFragmentById(android.R.id.custom).requireView(), name) != null;
    }

    /** Closes the room's open panel, opens its public chat and tells whether a row, seen from the last up, holds text. */
    static boolean chatShows(LiveActivity room, String text) throws Exception {
        // Back closes whichever panel is open, so chatButton opens the chat rather than toggling
        // it.
        room.getOnBackPressedDispatcher().onBackPressed();
        StartApp.settle();
        room.findViewById(R.id.chatButton).performClick();
        StartApp.settle();
        androidx.recyclerview.widget.RecyclerView chat = chatList(room.findViewById(R.id.widget_frame));
        boolean seen = false;
        // Scrolls from the last row upward, one position at a time, and stops at the first hit.
        // With 5 rows it checks 4, then 3, and so on. rows searches every bound row, not only the
        // one scrolled to.
        for (int row = chat.getAdapter().getItemCount() - 1; row >= 0 && !seen; row--) {
            chat.scrollToPosition(row);
            StartApp.settle();
            seen = rows(chat, text) > 0;
        }
        return seen;
    }

    /** The server's reply to path (GET), as the app's readers see it. */
    static String get(String path) throws Exception {
        // try-with-resources closes the stream. An HTTP error status makes openStream throw
        // IOException.
        try (java.io.InputStream in = new java.net.URL(server.Server.base() + path).openStream()) {
            // readAllBytes reads the whole body, which is decoded as UTF-8.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** What a member's own device does on the room engine: userId (userData) enters and, with song, queues it. */
    @SuppressWarnings("unchecked")
    static void enterEngine(com.welrafen.okelive.OkeLive live, long userId, String userData, com.welrafen.okelive.QueueSong song) throws Exception {
        com.welrafen.okelive.QueueUser user = new com.welrafen.okelive.QueueUser();
        user.userId = userId;
        // userData is the member's JSON, stored as UTF-8 bytes the way the engine stores it.
        user.userData = userData.getBytes("UTF-8");
        java.util.List<com.welrafen.okelive.QueueUser> users = (java.util.List<com.welrafen.okelive.QueueUser>) LiveMainRoomTest.field(live, "users");
        java.util.List<com.welrafen.okelive.QueueSong> songs = (java.util.List<com.welrafen.okelive.QueueSong>) LiveMainRoomTest.field(live, "songs");
        com.welrafen.okelive.QueueUser[] all;
        com.welrafen.okelive.QueueSong[] queue;
        // Both lists are changed and copied to arrays while holding the engine's monitor, the same
        // lock the song setup above takes. The listener therefore gets snapshots that later
        // changes cannot alter.
        synchronized (live) {
            users.add(user);
            if (song != null) {
                songs.add(song);
            }
            all = users.toArray(new com.welrafen.okelive.QueueUser[0]);
            queue = songs.toArray(new com.welrafen.okelive.QueueSong[0]);
        }
        com.welrafen.okelive.OkeLiveListener listener = (com.welrafen.okelive.OkeLiveListener) LiveMainRoomTest.field(live, "listener");
        ((java.util.concurrent.ExecutorService) LiveMainRoomTest.field(live, "engine")).submit(() -> {
            listener.onUserEnter(user);
            listener.onUserListChanged(all);
            listener.onSongListChanged(queue);
        }).get();
        // Settles so that the page has drawn the new member and queue before returning.
        LiveRoomJobsTest.settle();
    }

    /**
     * Room 101 as its owner Maple, with Cedar (100002) entered (on the server and the engine) and
     * his song 500 queued behind Birch's (100003, engine only) song 499: the audience list is open
     * on its first tab and Cedar's row is tapped, which offers the owner's menu for Cedar.
     */
    static ActivityController<LiveActivity> ownersMenuForCedar() throws Exception {
        get("/api/EnterRoom?room_id=101&user_id=100002");
        // 100001 is the room's owner. Only the server knows about Cedar's entry so far; the engine
        // learns of it below.
        ActivityController<LiveActivity> controller = openRoom("100001", 101);
        com.welrafen.okelive.QueueSong first = new com.welrafen.okelive.QueueSong();
        first.iid = 499;
        first.userId = 100003;
        first.songData = "{\"song_id\":\"1001\",\"songName\":\"River Song\"}".getBytes("UTF-8");
        enterEngine(((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive(), 100003, "{\"nickName\":\"Birch\",\"iconUrl\":\"\"}", first);
        com.welrafen.okelive.QueueSong song = new com.welrafen.okelive.QueueSong();
        song.iid = 500;
        song.userId = 100002;
        song.songData = "{\"song_id\":\"1001\",\"songName\":\"River Song\"}".getBytes("UTF-8");
        // 100002 enters second, so his song 500 is queued behind song 499 of 100003.
        enterEngine(((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive(), 100002, "{\"nickName\":\"Cedar\",\"iconUrl\":\"\"}", song);
        LiveActivity room = controller.get();
        room.findViewById(R.id.user_preview_bar).performClick();
        LiveRoomJobsTest.settle();
        // The row knows Cedar is in the room once the room's users are stored, which can come after his song.
        for (int i = 0; i < 10 && (i == 0 || LiveRoomJobsTest.shownText(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), room.getString(R.string.msg_del_user)) == null); i++) {
            // Up to ten taps. The first tap is always made; each later tap happens only while the
            // latest dialog lacks the remove entry. After ten tries the method returns anyway.
            android.view.View row = rowOf(room.findViewById(R.id.widget_frame), "Cedar");
            while (!row.hasOnClickListeners()) {
                row = (android.view.View) row.getParent();
            }
            // The previous menu is dismissed before tapping again, so the latest dialog is always
            // the new one.
            if (i > 0) {
                org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            }
            row.performClick();
            StartApp.settle();
        }
        return controller;
    }

    /** The first text view under view that says text. */
    static android.view.View rowOf(android.view.View view, String text) {
        // Uses an exact match, unlike rows' contains. The first hit found depth-first is returned,
        // or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = rowOf(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the entry named by the string res of the menu on top. */
    static void pickMenu(Activity room, int res) throws Exception {
        // Taps the entry whose text is the string res in the latest dialog. If it is absent,
        // shownText yields null and the click throws.
        LiveRoomJobsTest.shownText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(res)).performClick();
        StartApp.settle();
    }

    @Test
    public void ownerSeesAMembersInfoFromTheAudienceList() throws Exception {
        ActivityController<LiveActivity> controller = ownersMenuForCedar();
        pickMenu(controller.get(), R.string.msg_see_info);
        String card = LiveRoomsTest.dialogText();
        // The member card must show the nickname and the Chat action as separate text views.
        assertTrue(card, card.contains("[Cedar]") && card.contains("[Chat]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void ownerRemovesAMemberFromTheAudienceList() throws Exception {
        ActivityController<LiveActivity> controller = ownersMenuForCedar();
        // A plain substring check on the server's JSON: 100002 appears under key "a6" before the
        // removal.
        assertTrue(get("/api/GetLiveKRoomFriend?roomId=101").contains("\"a6\":100002"));
        pickMenu(controller.get(), R.string.msg_del_user);
        assertTrue(LiveRoomsTest.dialogText(), LiveRoomsTest.dialogText().contains("Remove Cedar from the room?"));
        // The removal waits for a confirmation, which is answered by its dia_ok_str entry.
        pickMenu(controller.get(), R.string.dia_ok_str);
        LiveRoomJobsTest.settle();
        // The member must be gone from the engine, not only from the server's list.
        assertFalse(LiveRoomJobsTest.engineHolds(((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive(), 100002));
        String audience = get("/api/GetLiveKRoomFriend?roomId=101");
        assertFalse(audience, audience.contains("\"a6\":100002"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void ownerDeletesAMembersQueuedSongFromTheAudienceList() throws Exception {
        ActivityController<LiveActivity> controller = ownersMenuForCedar();
        pickMenu(controller.get(), R.string.msg_del_live_song);
        LiveRoomJobsTest.settle();
        // The room's queue shows Birch's song alone.
        assertEquals("1", LiveRoomJobsTest.text(controller.get(), R.id.song_count_text));
        String shown = LiveRoomJobsTest.texts(controller.get().findViewById(R.id.widget_frame));
        // The bracketed texts show queue position 1, the nickname and the title in that order.
        assertTrue(shown, shown.contains("[1][Birch][«River Song»]"));
        // No text view in the panel reads exactly "Cedar" anymore.
        assertEquals(null, rowOf(controller.get().findViewById(R.id.widget_frame), "Cedar"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void ownerChoosesTheScoreboardsUser() throws Exception {
        // Room 105's scoreboard is open (scoreboards.tsv); its owner Maple is in, and Cedar enters.
        ActivityController<com.app.hero.ui.live.LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100001", "105");
        com.app.hero.ui.live.LiveMainActivity room = controller.get();
        // The main room's engine comes from LiveManager. A null song means 100002 only enters and
        // queues nothing.
        enterEngine(app.live.LiveManager.getInstance().getOkeLive(), 100002,
                app.gift2.UserInfo.toJson(new app.gift2.UserInfo("100002", "Cedar")).toString(), null);
        // Picking Scoreboard opens a dialog. Its neutral button leads to the user chooser, the
        // next activity started from the room.
        LiveRoomSettingsTest.pick(room, "Scoreboard");
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StartApp.settle();
        Activity choose = LiveRoomSettingsTest.next(room);
        // The chooser row is found through 100002's name. The sibling at index 1 in that row is
        // what gets tapped.
        android.view.View name = rowOf(choose.findViewById(R.id.scoreboard_choose_user_recycler_view), "Cedar");
        ((android.view.ViewGroup) name.getParent()).getChildAt(1).performClick();
        choose.findViewById(R.id.scoreboard_choose_confirm_btn).performClick();
        LiveRoomJobsTest.settle();
        // Confirming finishes the chooser.
        assertTrue(choose.isFinishing());

        // Saved on the server (the room info carries it) and shown by the room's scoreboard.
        String info = get("/api/GetRoomInfo?room_id=105&user_id=100001");
        // The stored users array must be exactly ["100002"], compared as JSON text.
        assertTrue(info, new org.json.JSONObject(info).getJSONObject("score_board").getJSONArray("users").toString().equals("[\"100002\"]"));
        LiveRoomSettingsTest.pick(room, "Scoreboard");
        // Opening Scoreboard again shows the chosen member in its dialog.
        assertTrue(LiveRoomsTest.dialogText(), LiveRoomsTest.dialogText().contains("[Cedar]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
