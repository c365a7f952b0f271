/*
 * Robolectric tests that open the two room screens against the test server, click through their
 * panels, chat and song flows, and check the text the views end up showing. The static helpers
 * here are also used by the other room test classes: openMainRoom builds the older page, settle
 * lets background replies and delayed refreshes land, and texts, text and shownText read views
 * back. engineHolds reads the room engine's member list by reflection, so a test can check that
 * leaving took the user out. Each test finishes with pause, stop, destroy and StartApp.settle, so
 * the next test does not start inside a room that is still open.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.page.live.LiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The in-room jobs on both room screens (LiveActivity and the older LiveMainActivity), clicked through against the server. */
@RunWith(AppTestRunner.class)
public class LiveRoomJobsTest {

    /** Opens the older room page on roomId as userId, who has let the app use the microphone. */
    static ActivityController<LiveMainActivity> openMainRoom(String userId, String roomId) throws Exception {
        // The grant is made before the activity is built, so the permission is already in place
        // when the page is created.
        android.app.Application application = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ((com.app.hero.ui.context.HeroApplication) application).initApp();
        // The user id is set before the settle and the build, so the page opens as userId. Callers
        // that set another user earlier have it overwritten here.
        app.chorus.download.UserSession.getInstance().setCurrentUserId(userId);
        StartApp.settle();
        Intent intent = new Intent(application, LiveMainActivity.class).putExtra("roomId", roomId);
        // setup() takes the page through create, start and resume in one call.
        ActivityController<LiveMainActivity> controller = Robolectric.buildActivity(LiveMainActivity.class, intent).setup();
        // Returns only after the room's first replies and delayed refreshes have run, so callers
        // can read the room's views at once.
        settle();
        return controller;
    }

    /** Waits for the app's background replies, then a moment for the room's delayed refreshes (member count, tabs, chat). */
    static void settle() throws Exception {
        // The first settle drains pending background replies. The one-second idle then runs
        // main-looper tasks posted with delays of up to a second, and the second settle handles
        // work those tasks started. Longer delays are not covered, which is why some tests below
        // idle five seconds themselves.
        StartApp.settle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        StartApp.settle();
    }

    /** The texts under view, each in brackets. */
    static String texts(android.view.View view) {
        // Walks the tree depth first, parents before children, and includes views that are hidden.
        // For example, a list holding the texts Rose and Crown gives "[Rose][Crown]". The brackets
        // let callers match a whole text with contains("[Rose]") rather than just a piece of one.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String text(android.app.Activity room, int id) {
        // Throws if id is missing or is not a TextView, so a wrong id fails the test at this
        // point.
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** Whether the room engine (the OkeLive stand-in) holds userId. */
    static boolean engineHolds(com.welrafen.okelive.OkeLive live, long userId) throws Exception {
        // Reads the engine's private users field by reflection. If that field is renamed or
        // removed, getDeclaredField throws and every caller fails.
        java.lang.reflect.Field users = com.welrafen.okelive.OkeLive.class.getDeclaredField("users");
        users.setAccessible(true);
        for (Object user : (java.util.Collection<?>) users.get(live)) {
            if (((com.welrafen.okelive.QueueUser) user).userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** What the toasts shown so far said. */
    static String toasts() {
        StringBuilder out = new StringBuilder();
        // A toast with no custom view adds the fixed "[toast]", so it still shows up in the
        // result. An empty result therefore means no toast at all was shown.
        for (android.widget.Toast toast : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.append(toast.getView() == null ? "[toast]" : texts(toast.getView()));
        }
        return out.toString();
    }

    @Test
    public void giftPanelListsTheGifts() throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        LiveActivity room = controller.get();
        // Entering made its requests (the level table among them) without an error toast.
        assertEquals("", toasts());

        room.findViewById(R.id.giftButton).performClick();
        // The list is built on the panel's own thread: the main looper is idled a second more.
        settle();
        String gifts = texts(room.findViewById(R.id.gift_item_list_view));
        assertTrue(gifts, gifts.contains("[Rose]") && gifts.contains("[Crown]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void moreMenuShowsTheRoomMenu() throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        LiveActivity room = controller.get();

        room.findViewById(R.id.moreButton).performClick();
        StartApp.settle();
        // The sheet is found by its fragment tag. If the room uses a different tag, sheet is null
        // and the next line fails.
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                room.getSupportFragmentManager().findFragmentByTag("LiveBottomSheetDialog#0");
        assertTrue(texts(sheet.getDialog().getWindow().getDecorView()).contains("[Maple Lounge]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** The shown view under view whose text starts with prefix, or null. */
    static android.view.View shownText(android.view.View view, String prefix) {
        // isShown skips views that are hidden themselves or inside a hidden parent, so a copy of
        // the text in a hidden layout is not returned. The first match in depth-first order wins.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = shownText(((android.view.ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void singerLinksTheMic() throws Exception {
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        LiveActivity room = controller.get();
        com.app.hero.ui.page.live.utils.LiveController live = com.app.hero.ui.page.live.utils.OkeLiveSdk.Companion.getInstance();
        // runBlocking lets this Java code call the suspending addSong and wait until it returns
        // before the song is started.
        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> live.addSong(LiveJobsTest.song("s1", "River Song"), continuation));
        LiveChallengeTest.startCalledSong();
        // The singer's picture shows a few seconds before the song view with its buttons.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        settle();

        // The singer's song opens the link mic (the room offers two places) and its button says so.
        String label = room.getString(R.string.live_room_link_microphone);
        assertTrue(live.lmState().getValue().isOn());
        assertEquals(com.app.hero.ui.page.live.utils.LinkRole.Initiator, live.lmState().getValue().getRole());
        // The label that was found must read the link-mic text followed by " ON", which matches
        // the state asserted just above.
        assertEquals(label + " ON", ((TextView) shownText(room.getWindow().getDecorView(), label)).getText().toString());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** The room's song view and the jobs running in its view's scope. */
    static String songView(LiveActivity room) {
        // Looks one level down, at the child fragments of each top-level fragment. The result
        // joins the fragment's identity hash and the number of child jobs under its view lifecycle
        // scope, for example "12345678:3". Two equal results mean the same fragment instance
        // running the same number of jobs. The result is null when no song view is attached.
        for (androidx.fragment.app.Fragment parent : room.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment view : parent.getChildFragmentManager().getFragments()) {
                if (view instanceof com.app.hero.ui.page.live.singContent.LiveSingContentBaseFragment) {
                    return System.identityHashCode(view) + ":" + kotlin.sequences.SequencesKt.count(
                            kotlinx.coroutines.JobKt.getJob(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(
                                    view.getViewLifecycleOwner()).getCoroutineContext()).getChildren());
                }
            }
        }
        return null;
    }

    /** While the room is away, one song ends and the next begins: back, the song view runs as many jobs as before. */
    @Test
    public void songViewKeepsItsJobsAcrossSongsSungWhileAway() throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        com.welrafen.okelive.OkeLive engine = ((com.app.hero.ui.page.live.utils.OkeLiveSdk) com.app.hero.ui.page.live.utils.OkeLiveSdk.Companion.getInstance()).getLive();
        long[] singers = {100003, 100001};
        String[] names = {"Birch", "Maple"};
        String before = null;
        for (int i = 0; i < 2; i++) {
            com.welrafen.okelive.QueueSong song = new com.welrafen.okelive.QueueSong();
            // Each queued song gets its own iid, 600 and then 601, so the engine treats them as
            // separate entries.
            song.iid = 600 + i;
            song.userId = singers[i];
            song.songData = "{\"song_id\":\"1001\",\"songName\":\"River Song\"}".getBytes("UTF-8");
            LiveJobsTest.enterEngine(engine, singers[i], "{\"nickName\":\"" + names[i] + "\",\"iconUrl\":\"\"}", song);
            engine.startSing();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            settle();
            // Only after the first song: the song view is recorded, the room is stopped, and that
            // song is ended while the room is away. The second pass then enters the other singer
            // and starts their song while the room is still stopped.
            if (i == 0) {
                before = songView(controller.get());
                controller.pause().stop();
                engine.nextSong();
                settle();
            }
        }
        // Bringing the room back must leave the same fragment instance running the same number of
        // jobs as before the room went away.
        controller.restart().resume();
        settle();
        assertEquals(before, songView(controller.get()));
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void audienceListOpensFromThePreviewBar() throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        LiveActivity room = controller.get();

        room.findViewById(R.id.user_preview_bar).performClick();
        settle();
        String widget = texts(room.findViewById(R.id.widget_frame));
        assertTrue(widget, widget.contains("[Friends online(1)]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void mainRoomEnteredAndLeft() throws Exception {
        ActivityController<LiveMainActivity> controller = openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();
        assertEquals("Maple Lounge", text(room, R.id.roomNameView));
        assertTrue(text(room, R.id.roomIdView).contains("101"));
        // The member count text must begin with 1, the one user who joined.
        assertTrue(text(room, R.id.tvUserNum), text(room, R.id.tvUserNum).startsWith("1"));
        com.welrafen.okelive.OkeLive engine = app.live.LiveManager.getInstance().getOkeLive();
        // The engine is taken before the page is destroyed, so the same object can be checked
        // after teardown.
        assertTrue(engineHolds(engine, 100002));

        controller.pause().stop().destroy();
        StartApp.settle();
        assertFalse(engineHolds(engine, 100002));
    }

    /** The launcher's start (initApp) closes an open room page: after signing out, the user leaves the room and the app goes on. */
    @Test
    public void mainRoomLeftAfterSigningOut() throws Exception {
        ActivityController<LiveMainActivity> controller = openMainRoom("100002", "101");
        com.welrafen.okelive.OkeLive engine = app.live.LiveManager.getInstance().getOkeLive();
        // An empty user id puts the app in the signed-out state that initApp reacts to.
        app.chorus.download.UserSession.getInstance().setCurrentUserId("");
        Throwable[] failed = {null};
        // The default handler is swapped so that an exception thrown on a background thread during
        // leaving is recorded, not lost. The finally block puts the old handler back for later
        // tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        try {
            ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
            StartApp.settle();
            // The engine's thread has run what leaving gave it.
            ((java.util.concurrent.ExecutorService) LiveMainRoomTest.field(engine, "engine")).awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The page must be finishing, the user must be out of the engine, and no thread may have
        // thrown.
        assertTrue(controller.get().isFinishing());
        assertFalse(engineHolds(engine, 100002));
        assertEquals(null, failed[0]);

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void mainRoomChatOneRowPerMessageBlankRefused() throws Exception {
        // Opened as 100003 in room 102, apart from the 100002 and room 101 used by most other
        // tests.
        ActivityController<LiveMainActivity> controller = openMainRoom("100003", "102");
        LiveMainActivity room = controller.get();

        androidx.recyclerview.widget.RecyclerView chat = room.findViewById(R.id.swipe_target);
        // rows[i] holds the adapter's row count after each send. rows[0] equal to rows[1] shows
        // the blank line added no row.
        int[] rows = new int[2];
        String[] messages = {"hello old room", "   "};
        for (int i = 0; i < messages.length; i++) {
            ((android.widget.EditText) room.findViewById(R.id.etInput)).setText(messages[i]);
            room.findViewById(R.id.send_msg_btn).performClick();
            settle();
            rows[i] = chat.getAdapter().getItemCount();
        }
        // One row, under the sender's name; the blank one made no row.
        assertEquals(LiveMainRoomTest.chat(room), 1, LiveMainRoomTest.chat(room).split("Birch :hello old room", -1).length - 1);
        assertEquals(LiveMainRoomTest.chat(room), rows[0], rows[1]);

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void mainRoomGiftPanelAndMoreMenu() throws Exception {
        ActivityController<LiveMainActivity> controller = openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();

        room.findViewById(R.id.ivGift).performClick();
        StartApp.settle();
        String gifts = texts(room.findViewById(R.id.gift_item_list_view));
        assertTrue(gifts, gifts.contains("[Rose]") && gifts.contains("[Crown]"));

        room.findViewById(R.id.ivMore).performClick();
        StartApp.settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[Maple Lounge]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void aMoreMenuOfNineEntriesTakesTwoPages() throws Exception {
        ActivityController<LiveMainActivity> controller = openMainRoom("100002", "101");
        // Nine entries must fill exactly two pages. If a page holds n entries, nine entries need
        // two pages only when n is between five and eight.
        java.util.ArrayList<app.gift2.MenuItem> items = new java.util.ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            items.add(new app.gift2.MenuItem("http://live_house_info", "Entry " + i, "info.png"));
        }
        app.carshop.dialog.MoreMenuDialog menu = new app.carshop.dialog.MoreMenuDialog(controller.get(), controller.get(), items);
        menu.show("0");
        StartApp.settle();
        androidx.viewpager.widget.ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.vPager);
        assertEquals(2, pager.getAdapter().getCount());

        // The dialog is dismissed before the activity is destroyed, so it is not left open on a
        // finished page.
        menu.dismiss();
        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
