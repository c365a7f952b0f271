/*
 * Robolectric tests that open screens from the older room page's More menu (and a few other
 * live-room screens) and check what they show and what the server keeps. Helpers open the menu and
 * tap an entry by name, build whichever activity was started last, run the one-line editor's
 * result round trip, and read room info, toasts and dialog text back as bracketed strings. Steps
 * run on the test thread, with settle calls letting posted work finish before each check. The
 * tests that change server data put it back in finally blocks, so later tests see the same rooms.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The room settings, room info and report, opened from the older room page's More menu against the server. */
@RunWith(AppTestRunner.class)
public class LiveRoomSettingsTest {

    /** Picks the More menu's entry named title on the room page and opens the screen it starts. */
    static Activity openFromMoreMenu(LiveMainActivity room, String title) throws Exception {
        // The order matters: next reads the started-activity queue that the menu tap has just
        // filled.
        pick(room, title);
        return next(room);
    }

    /**
     * Opens More, takes the first GridView in the latest dialog and taps each entry whose MenuItem
     * name equals title. With no match nothing is tapped, and a following next would find no
     * started intent and fail at getComponent.
     */
    static void pick(LiveMainActivity room, String title) throws Exception {
        room.findViewById(R.id.ivMore).performClick();
        StartApp.settle();
        GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((app.gift2.MenuItem) grid.getAdapter().getItem(i)).getName())) {
                // The view is null and position and id are both i. The loop goes on after a match,
                // so duplicate names would each be tapped.
                grid.performItemClick(null, i, i);
            }
        }
        // Lets the menu's click handling run before the caller reads the started activities.
        StartApp.settle();
    }

    /** The screen activity started last, created and shown. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the one before it, or null.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component name; asSubclass throws ClassCastException
        // when that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the screen through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.settle();
        return screen;
    }

    /**
     * Depth-first, pre-order search that returns the first view, the root included, that is an
     * instance of type. It returns null when none is found, and also for a null root, since
     * isInstance is false and it is not a ViewGroup.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text into the one-line editor that opened from screen and hands its result back. */
    static void edit(Activity screen, String text) throws Exception {
        // Assumes screen has just started the editor for a result. The request is taken off the
        // queue, so it must be read before any other start.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // Always builds TalentEditInfoActivity, whatever component the intent names.
        Activity editor = Robolectric.buildActivity(com.app.hero.ui.account.TalentEditInfoActivity.class, request.intent).setup().get();
        find(editor.getWindow().getDecorView(), EditText.class).setText(text);
        // The first Button found depth-first is the one clicked; that click sets the editor's
        // result code and intent.
        find(editor.getWindow().getDecorView(), android.widget.Button.class).performClick();
        // receiveResult matches request.intent to the request code it was started with and
        // delivers the editor's result to screen, as onActivityResult would see it.
        Shadows.shadowOf(screen).receiveResult(request.intent, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
    }

    /** The room's name as the room page reads it from the server. */
    static String roomName(String roomId) throws Exception {
        return room(roomId).roomName;
    }

    static app.gift2.RoomInfo room(String roomId) throws Exception {
        // Reads room roomId as user 100001 with 0 as the last argument, decodes the bytes as UTF-8
        // and parses them. A new RoomApi is made for each call.
        return new app.api.RoomApi().parseRoomInfo(new String(new app.api.RoomApi().getRoomInfo("100001", roomId, 0), "UTF-8"));
    }

    static String toast() {
        // Joins the latest toast's texts in the bracketed form the asserts expect, e.g. "[text]".
        return LiveRoomJobsTest.texts(ShadowToast.getLatestToast().getView());
    }

    static String dialogText() {
        return LiveRoomJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void ownerRenamesTheRoomFromItsSettings() throws Exception {
        // Room 105 is owned by user 100001, the one who renames it.
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100001", "105");
        try {
            // Read before any edit, so the later check shows that saving the name leaves the
            // welcome text alone.
            String welcome = room("105").welcome;
            Activity setup = openFromMoreMenu(controller.get(), "Room settings");
            assertEquals("Harbour Stage", LiveRoomJobsTest.text(setup, R.id.tvRoomName));
            assertEquals("Shanties and sea songs", LiveRoomJobsTest.text(setup, R.id.personalIntroEdit));

            // A blank name is refused by the server and the screen says so.
            setup.findViewById(R.id.rlRoomName).performClick();
            // A name of three spaces: the server refuses it, the fail dialog shows, and the stored
            // name stays "Harbour Stage".
            edit(setup, "   ");
            // topRightLayout submits the edited settings to the server.
            setup.findViewById(R.id.topRightLayout).performClick();
            StartApp.settle();
            assertTrue(dialogText(), dialogText().contains("[" + setup.getString(R.string.live_update_fail) + "]"));
            assertEquals("Harbour Stage", roomName("105"));
            // Dismissed so that the latest dialog read after the second save is the success
            // dialog.
            ShadowDialog.getLatestDialog().dismiss();

            setup.findViewById(R.id.rlRoomName).performClick();
            edit(setup, "Harbour Lights");
            setup.findViewById(R.id.topRightLayout).performClick();
            StartApp.settle();
            assertTrue(dialogText(), dialogText().contains("[" + setup.getString(R.string.live_update_succ) + "]"));
            assertEquals("Harbour Lights", roomName("105"));
            // The welcome text, which the screen does not edit, stays as it was.
            assertEquals(welcome, room("105").welcome);

            // Its OK hands the room back to the room page, which shows the new name.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), setup.getString(R.string.dia_ok_str));
            // Passes setup's result to the room page by setup's own intent; this is the path that
            // refreshes roomNameView.
            Shadows.shadowOf(controller.get()).receiveResult(setup.getIntent(), Shadows.shadowOf(setup).getResultCode(), Shadows.shadowOf(setup).getResultIntent());
            assertEquals("Harbour Lights", LiveRoomJobsTest.text(controller.get(), R.id.roomNameView));
        } finally {
            // Reads the current info back and resubmits it with the old name, so the other fields
            // keep their values. It runs even when an assert fails.
            app.gift2.RoomInfo saved = room("105");
            saved.roomName = "Harbour Stage";
            new app.api.RoomApi().updateRoomInfo(saved);
            controller.pause().stop().destroy();
            StartApp.settle();
        }
    }

    @Test
    public void roomBackgroundScreenOpensOverTheRoom() throws Exception {
        // Cedar, a member of Maple's room.
        ActivityController<com.app.hero.ui.page.live.LiveActivity> room = LiveJobsTest.openRoom("100002", 101);
        // As the room's detail action (LiveRoomAction.RoomIdAction) starts it: a plain intent.
        ActivityController<com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity> screen =
                Robolectric.buildActivity(com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity.class).setup();
        // Settles the loads the background screen starts during setup before its header is read.
        StartApp.settle();
        Activity backgrounds = screen.get();
        // The room's header, the Use button and a chat line as it looks on the background.
        assertEquals("Maple Lounge", LiveRoomJobsTest.text(backgrounds, R.id.roomName));
        // android.R.id.button1 is the Use button, labelled 使用.
        assertEquals("使用", LiveRoomJobsTest.text(backgrounds, android.R.id.button1));
        assertEquals(backgrounds.getString(R.string.live_background_set_tips), LiveRoomJobsTest.text(backgrounds, R.id.tv_content));
        // A member's 使用 is refused in the server's words.
        backgrounds.findViewById(android.R.id.button1).performClick();
        LiveRoomJobsTest.settle();
        assertEquals("[只有房主可以更换背景]", toast());

        // The background screen is torn down before the room it opened over.
        screen.pause().stop().destroy();
        room.pause().stop().destroy();
        StartApp.settle();
    }

    /** Builds the screen the activity from started last, shown. */
    static ActivityController<? extends Activity> started(Activity from) throws Exception {
        // Like next, but it returns the controller so the caller can tear the screen down.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        LiveRoomJobsTest.settle();
        return screen;
    }

    @Test
    public void backgroundChosenFromTheOlderRoomPageOpensItsRoom() throws Exception {
        ActivityController<LiveMainActivity> room = LiveRoomJobsTest.openMainRoom("100001", "101");
        // Held as nulls so the finally block can tear down only the screens that got opened before
        // a failure.
        ActivityController<?> setup = null, backgrounds = null, live = null;
        try {
            pick(room.get(), "Room settings");
            setup = started(room.get());
            setup.get().findViewById(R.id.switch_backgrounds).performClick();
            backgrounds = started(setup.get());
            // The header names this room; its backgrounds are listed, the second is chosen and used.
            assertEquals("Maple Lounge", LiveRoomJobsTest.text(backgrounds.get(), R.id.roomName));
            assertEquals(room.get().getString(R.string.room_id_format_1, 101), LiveRoomJobsTest.text(backgrounds.get(), R.id.roomId));
            androidx.viewpager2.widget.ViewPager2 pager = backgrounds.get().findViewById(android.R.id.background);
            // Room 101 lists three backgrounds. setCurrentItem(1, false) selects the second at
            // once, without a smooth scroll, so the Use tap applies to it.
            assertEquals(3, pager.getAdapter().getItemCount());
            pager.setCurrentItem(1, false);
            backgrounds.get().findViewById(android.R.id.button1).performClick();
            LiveRoomJobsTest.settle();
            // The room screen opens on this room.
            live = started(backgrounds.get());
            assertEquals("Maple Lounge", LiveRoomJobsTest.text(live.get(), R.id.roomName));
        } finally {
            // Torn down newest first, the reverse of the order opened; nulls are skipped.
            for (ActivityController<?> screen : new ActivityController<?>[] {live, backgrounds, setup, room}) {
                if (screen != null) {
                    screen.pause().stop().destroy();
                }
            }
            StartApp.settle();
        }
    }

    @Test
    public void familyRoomSettingsShowTheRoomAndKeepAChange() throws Exception {
        // Room 6001 is a family room, so Room settings opens FamilyRoomSetupActivity rather than
        // the plain room settings.
        ActivityController<LiveMainActivity> room = LiveRoomJobsTest.openMainRoom("100001", "6001");
        try {
            assertTrue(!room.get().isFinishing());
            Activity setup = openFromMoreMenu(room.get(), "Room settings");
            assertEquals(com.app.hero.ui.family.FamilyRoomSetupActivity.class, setup.getClass());
            assertEquals("枫林歌会", LiveRoomJobsTest.text(setup, R.id.nameView));
            assertEquals("唱歌交友，每晚八点开唱", LiveRoomJobsTest.text(setup, R.id.postView));

            // A new notice and a password are saved with Done and shown when the room and its settings open again.
            setup.findViewById(R.id.postLayout).performClick();
            edit(setup, "今晚九点合唱");
            LiveRoomJobsTest.settle(); // the page starts one editor in 600 ms
            // Turns the password on before its row is tapped, so the editor opened next sets the
            // password itself.
            setup.findViewById(R.id.passwordSetBtn).performClick();
            setup.findViewById(R.id.passwordLayout).performClick();
            edit(setup, "8888");
            // So are the song right and the honour switch.
            setup.findViewById(R.id.authLayout).performClick();
            // The song right is chosen by its label in the dialog the auth row opens.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Members can add songs");
            setup.findViewById(R.id.honourSetBtn).performClick();
            setup.findViewById(R.id.topRightLayout).performClick();
            StartApp.settle();
            // Done saves and finishes the settings screen.
            assertTrue(setup.isFinishing());
            room.pause().stop().destroy();
            // Opening the room again makes it read the saved settings from the server, not the
            // screen's memory.
            room = LiveRoomJobsTest.openMainRoom("100001", "6001");
            // The room is private now: it asks before it is entered, and OK enters it.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.get().getString(R.string.dia_ok_str));
            LiveRoomJobsTest.settle();
            setup = openFromMoreMenu(room.get(), "Room settings");
            assertEquals("今晚九点合唱", LiveRoomJobsTest.text(setup, R.id.postView));
            assertTrue(setup.findViewById(R.id.passwordSetBtn).isSelected());
            assertEquals("8888", LiveRoomJobsTest.text(setup, R.id.passwordView));
            assertEquals("Members can add songs", LiveRoomJobsTest.text(setup, R.id.authTextView));
            assertTrue(setup.findViewById(R.id.honourSetBtn).isSelected());
            // The family's notice is not the room's password.
            assertEquals("周末晚上有合唱接龙，记得报名", new app.api.FamilyApi().getFamilyInfo("20001", "100001").getNotice());
        } finally {
            // Writes back the name and post text the test began with, so a rerun starts from the
            // same state.
            new app.api.FamilyApi().updateFamilyInfo("20001", null, "枫林歌会", "唱歌交友，每晚八点开唱", false, "", 1, false, 0, 0);
            room.pause().stop().destroy();
            StartApp.settle();
        }
    }

    @Test
    public void roomInfoShowsTheRoomAndItsManagers() throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100001", "105");
        Activity info = openFromMoreMenu(controller.get(), "Room info");
        assertEquals("Harbour Stage", LiveRoomJobsTest.text(info, R.id.tvRoomName));
        // The room id is shown in the "ID:" form.
        assertEquals("ID:105", LiveRoomJobsTest.text(info, R.id.tvRoomId));
        app.gift2.UserInfo owner = (app.gift2.UserInfo) ((GridView) info.findViewById(R.id.gvManager)).getAdapter().getItem(0);
        // Room 105 lists one manager, its owner Maple.
        assertEquals(1, ((GridView) info.findViewById(R.id.gvManager)).getAdapter().getCount());
        assertEquals("Maple", owner.getNickname());
        assertTrue(owner.getAvatarUrl(), owner.getAvatarUrl().endsWith("/people/head/100001.png"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void memberReportsTheRoomWithAReason() throws Exception {
        // User 100002 is a member of room 101, not its owner.
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100002", "101");
        LiveMainActivity room = controller.get();
        pick(room, "Report");
        String reason = room.getString(R.string.home_personal_attack);
        // The report screen starts only once a reason in the dialog is tapped.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reason);
        Activity report = next(room);
        EditText input = report.findViewById(R.id.input_edit);

        // A blank reason is refused on the screen; a reason goes to the server's reports of the room.
        input.setText(" ");
        report.findViewById(R.id.send_Btn).performClick();
        StartApp.settle();
        assertEquals("[" + report.getString(R.string.content_no_null) + "]", toast());
        input.setText("Shouting over the singer");
        report.findViewById(R.id.send_Btn).performClick();
        StartApp.settle();
        assertEquals("[" + report.getString(R.string.report_succ) + "]", toast());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /**
     * Clicks every TextView in the subtree whose text equals text, not only the first, and keeps
     * walking the remaining children after a click.
     */
    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void stageBackgroundOfAStageAnimation() throws Exception {
        // Launches the home screen first, so the app is set up before DecorateInfo is used.
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        decorate.DecorateInfo decorate = new decorate.DecorateInfo();
        com.app.hero.ui.page.live.RoomStageBG stage = stage(decorate, 2);
        // Stage animation 2 maps to type 3, large and blur-edged, with its picture under
        // /live/stage/2-.
        assertEquals(3, stage.getType());
        assertTrue(stage.isLargeSize() && stage.isBlurEdge());
        assertTrue(stage.getUrl(), stage.getUrl().contains("/live/stage/2-"));
        // For animation 9 the first value the flow emits is null.
        assertEquals(null, stage(decorate, 9));
    }

    /**
     * runBlocking blocks the test thread until watchStageBg(animId) emits its first value. If the
     * flow completes without a value, first throws NoSuchElementException.
     */
    static com.app.hero.ui.page.live.RoomStageBG stage(decorate.DecorateInfo decorate, int animId) throws Exception {
        return (com.app.hero.ui.page.live.RoomStageBG) kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> kotlinx.coroutines.flow.FlowKt.first(decorate.watchStageBg(animId), continuation));
    }

    /** A speech quiz song's listener: told when its recognition cannot start. */
    static class Quiz implements kotlinx.coroutines.CoroutineScope, com.app.hero.ui.page.live.utils.SpeechSession.Listener {
        /**
         * Volatile because the session calls back from IO-dispatcher threads while the test thread
         * polls these fields.
         */
        volatile boolean refused;
        volatile String finalText;

        public kotlin.coroutines.CoroutineContext getCoroutineContext() {
            // The session's coroutines run on the IO dispatcher through this scope.
            return kotlinx.coroutines.Dispatchers.getIO();
        }

        /**
         * Partial text is ignored, so only onFinalText can set finalText.
         */
        public void onIntermediateText(com.app.hero.ui.page.live.utils.SpeechSession<?> session, String text) {
        }

        public void onSpeechError(com.app.hero.ui.page.live.utils.SpeechSession<?> session, Exception e) {
            refused = true;
        }

        public void onFinalText(com.app.hero.ui.page.live.utils.SpeechSession<?> session, String text) {
            finalText = text;
        }
    }

    @Test
    public void speechQuizRecognitionIsRefused() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        // A proxy LiveSong whose long-returning methods all give 7 and whose other methods give
        // null. A method with another primitive return type would fail unboxing that null.
        com.app.hero.model.LiveSong song = (com.app.hero.model.LiveSong) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {com.app.hero.model.LiveSong.class},
                (proxy, method, args) -> method.getReturnType() == long.class ? 7L : null);
        Quiz quiz = new Quiz();
        // Building the session alone starts recognition; the refusal comes back through
        // onSpeechError.
        new com.app.hero.ui.page.live.utils.SpeechSession<>(quiz, 1, song, 101, new com.app.hero.ui.page.live.utils.LiveRepository());
        LiveRoomsTest.await(() -> quiz.refused);
        assertTrue(quiz.refused);
    }

    @Test
    public void speechQuizTakesOnlyTheFinalTextAsFinal() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        com.app.hero.model.LiveSong song = (com.app.hero.model.LiveSong) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {com.app.hero.model.LiveSong.class},
                (proxy, method, args) -> method.getReturnType() == long.class ? 7L : null);
        Quiz quiz = new Quiz();
        com.app.hero.ui.page.live.utils.SpeechSession<Quiz> session =
                new com.app.hero.ui.page.live.utils.SpeechSession<>(quiz, 1, song, 101, new com.app.hero.ui.page.live.utils.LiveRepository());
        // A partial result goes to onIntermediateText, which keeps nothing.
        session.onResult(new speech.RecognitionResult.Partial("春眠", speech.Language.Chinese.INSTANCE));
        // Only this final result reaches onFinalText, so finalText holds the whole line "春眠不觉晓".
        session.onResult(new speech.RecognitionResult.Final("春眠不觉晓", speech.Language.Chinese.INSTANCE));
        assertEquals("春眠不觉晓", quiz.finalText);
    }

    @Test
    public void systemMessageSwitchHoldsWhenTheScreenReopens() throws Exception {
        Activity screen = StartApp.launch("com.app.hero.ui.live.LiveSysMsgSetActivity", "");
        android.widget.CompoundButton welcome = find(screen.findViewById(R.id.scrollView), android.widget.CompoundButton.class);
        // Compared against the starting state, so the test passes whichever way the switch begins.
        boolean on = welcome.isChecked();
        welcome.performClick();
        // A fresh launch reads the stored setting again, so the toggled state must have been saved
        // by the click.
        Activity again = StartApp.launch("com.app.hero.ui.live.LiveSysMsgSetActivity", "");
        assertEquals(!on, find(again.findViewById(R.id.scrollView), android.widget.CompoundButton.class).isChecked());
    }
}
