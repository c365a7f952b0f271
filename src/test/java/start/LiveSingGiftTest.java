package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.utils.OkeLiveSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** On LiveActivity: a song queued from the Sing button becomes the current song, and gifts go to its singer. */
@RunWith(AppTestRunner.class)
public class LiveSingGiftTest {

    /**
     * Opens room 101 as userId (signed in, microphone allowed, on the room's message channel),
     * queues the first song of the Sing button's song page, comes back to the room and starts the
     * song when the room calls its singer.
     */
    static ActivityController<LiveActivity> singFirstSong(String userId) throws Exception {
        ActivityController<LiveActivity> controller = queueFirstSong(userId);
        LiveChallengeTest.startCalledSong();
        return controller;
    }

    /** As singFirstSong, without starting the song. */
    static ActivityController<LiveActivity> queueFirstSong(String userId) throws Exception {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ((com.app.hero.ui.context.HeroApplication) application).initApp();
        app.chorus.download.SystemMessageManager.Companion.get().clearMessages();
        app.chorus.download.UserSession.getInstance().setCurrentUserId(userId);
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        app.config.ServerConfigManager.getInstance().fetchConfig();
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom(userId, 101);
        LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains(userId));
        assertTrue(server.LiveSocket.members(101).contains(userId));

        LiveActivity room = controller.get();
        LiveJobsTest.say(room, "我先来一首");
        // Each test's device has new files: the page downloads the song and its lyric again.
        app.chorus.download.DownloadManager.getInstance().remove("1001");
        ActivityController<? extends Activity> page = openSongPage(room, R.id.singButton);
        Activity songs = page.get();
        // A tap downloads the song (unless it was), the next queues it; the page then returns to the room.
        Intent next = null;
        for (int tap = 0; tap < 2 && next == null; tap++) {
            songs.findViewById(R.id.rightLayout).performClick();
            LiveRoomJobsTest.settle();
            next = Shadows.shadowOf(songs).getNextStartedActivity();
        }
        assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
        page.pause().stop().destroy();
        LiveRoomJobsTest.settle();
        return controller;
    }

    /** Taps the room's Sing button and starts the song page it opens (点歌), song 1001 first. */
    static ActivityController<? extends Activity> openSongPage(Activity room, int singButton) throws Exception {
        room.findViewById(singButton).performClick();
        Intent intent = Shadows.shadowOf(room).getNextStartedActivity();
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        LiveRoomJobsTest.settle();
        assertEquals("点歌", LiveRoomJobsTest.text(page.get(), R.id.titleTV));
        // Robolectric's MediaMetadataRetriever reads no file: it is told the length of the downloaded song.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(app.chorus.download.DownloadManager.getInstance().getSongPath("1001"),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "215000");
        return page;
    }

    /** Opens room 101 as userId, signed in, with a song of userId's on stage. */
    static ActivityController<LiveActivity> singOnStage(String userId) throws Exception {
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom(userId, 101);
        com.app.hero.ui.page.live.utils.LiveController live = OkeLiveSdk.Companion.getInstance();
        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> live.addSong(LiveJobsTest.song("1001", "晚风里的灯"), continuation));
        LiveChallengeTest.startCalledSong();
        return controller;
    }

    /** Opens the gift panel and picks the gift named name; the panel's texts. */
    static String pickGift(LiveActivity room, String name) throws Exception {
        room.findViewById(R.id.giftButton).performClick();
        StartApp.settle();
        androidx.recyclerview.widget.RecyclerView gifts = room.findViewById(R.id.gift_item_list_view);
        for (int i = 0; i < gifts.getChildCount(); i++) {
            if (LiveRoomJobsTest.texts(gifts.getChildAt(i)).contains("[" + name + "]")) {
                gifts.getChildAt(i).performClick();
            }
        }
        StartApp.settle();
        return LiveRoomJobsTest.texts(room.findViewById(R.id.gift_panel));
    }

    /** Whether the singer's stage shows the singer's name (Birch's), picture and the song wave. */
    static String stage(LiveActivity room) {
        android.view.View stage = null;
        for (androidx.fragment.app.Fragment parent : room.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment fragment : parent.getChildFragmentManager().getFragments()) {
                if (fragment instanceof com.app.hero.ui.page.live.singContent.EmptyContentFragment) {
                    stage = fragment.requireView();
                }
            }
        }
        // The stage's own name and picture (the mic row's items hold the same ids).
        android.view.ViewGroup song = (android.view.ViewGroup) stage.findViewById(R.id.stage_background).getParent();
        android.view.View name = null;
        android.view.View avatar = null;
        for (int i = 0; i < song.getChildCount(); i++) {
            name = song.getChildAt(i).getId() == R.id.user_name ? song.getChildAt(i) : name;
            avatar = song.getChildAt(i).getId() == R.id.user_avatar ? song.getChildAt(i) : avatar;
        }
        return "[" + (name.isShown() && ((android.widget.TextView) name).getText().toString().equals("Birch")) + "][" + avatar.isShown()
                + "][" + stage.findViewById(R.id.song_wave).isShown() + "]";
    }

    /** Presses the panel's send button; the panel's texts after. */
    static String send(LiveActivity room) throws Exception {
        room.findViewById(R.id.giftItem_btn).performClick();
        LiveRoomJobsTest.settle();
        return LiveRoomJobsTest.texts(room.findViewById(R.id.gift_panel));
    }

    /** The free gifts left, as the panel's count choices show them ("1", the count left, "其它"). */
    static int freeLeft(String panel) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[1\\]\\[(\\d+)\\]\\[其它\\]").matcher(panel);
        assertTrue(panel, m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast().toString() : LiveRoomJobsTest.texts(toast.getView());
    }

    @Test
    public void songQueuedFromTheSingButtonBecomesCurrent() throws Exception {
        ActivityController<LiveActivity> controller = singFirstSong("100002");
        LiveActivity room = controller.get();
        assertEquals("晚风里的灯", OkeLiveSdk.Companion.getInstance().observeCurrentSong().getValue().getSongName());
        assertEquals("晚风里的灯", app.live.LiveManager.getInstance().getCurrentSong2().getSongName());
        // The singer's stage shows the singer's own Stop button (and the lyric in place of the singer), and the queue counts one song.
        assertTrue(LiveRoomJobsTest.shownText(room.getWindow().getDecorView(), "Stop") != null);
        assertEquals("1", LiveRoomJobsTest.text(room, R.id.song_count_text));
        // The one row said before the song is still in the public chat, and the room's start line is its last row.
        room.findViewById(R.id.chatButton).performClick();
        StartApp.settle();
        androidx.recyclerview.widget.RecyclerView chat = LiveJobsTest.chatList(room.findViewById(R.id.widget_frame));
        assertEquals(1, LiveJobsTest.rows(chat, "Cedar:我先来一首"));
        chat.scrollToPosition(chat.getAdapter().getItemCount() - 1);
        StartApp.settle();
        assertEquals(1, LiveJobsTest.rows(chat, "Cedar开始演唱《晚风里的灯》"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** Runs the main looper and the clock for the given seconds, as the song plays on. */
    static void play(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(1000);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    @Test
    public void singersLyricsAdvanceWhileTheSongPlays() throws Exception {
        ActivityController<LiveActivity> controller = singFirstSong("100002");
        android.widget.TextView lyric = (android.widget.TextView) LiveRoomsTest.find(controller.get().getWindow().getDecorView(),
                com.app.hero.ui.page.live.utils.LiveLyricView.class);
        play(2);
        String first = lyric.getText().toString();
        play(3);
        assertTrue(lyric.getText() + " " + OkeLiveSdk.Companion.getInstance().observeCurrentSong().getValue(), lyric.isShown());
        // Song 1001's lines of the server's lyric, one every 2.75 s.
        assertTrue(first, first.startsWith("路口的灯还亮着") || first.startsWith("晚风把影子拉长"));
        assertTrue(lyric.getText().toString(), !lyric.getText().toString().startsWith(first.split("\n")[0]));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void singersTuningButtonOpensTheTuningItems() throws Exception {
        ActivityController<LiveActivity> controller = singOnStage("100002");
        LiveActivity room = controller.get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        StartApp.settle();
        LiveRoomJobsTest.shownText(room.getWindow().getDecorView(), "Tuning").performClick();
        StartApp.settle();
        String sheet = LiveRoomJobsTest.texts(room.getSupportFragmentManager().findFragmentByTag("LiveBottomSheetDialog#0").requireView());
        assertTrue(sheet, sheet.contains("[Accompaniment]") && sheet.contains("[Key]"));

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void leadVocalSwitchedOnWhileSinging() throws Exception {
        ActivityController<LiveActivity> controller = singFirstSong("100002");
        LiveActivity room = controller.get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        StartApp.settle();
        LiveRoomJobsTest.shownText(room.getWindow().getDecorView(), room.getString(R.string.alert_lead_song)).performClick();
        StartApp.settle();
        // The lead-sing panel downloads the song's lead vocal and switches it on; its button then switches it off.
        android.view.View panel = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LiveRoomJobsTest.shownText(panel, "Download").performClick();
        StartApp.settle();
        assertEquals("[][Off][]", LiveRoomJobsTest.texts(panel));
        assertTrue(((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive().getUseLeadSong());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** Cedar sings in room 101 with the chat open; back asks whether to leave, and Leave room leaves: the page finishes and the engine is left. */
    @Test
    public void singersLeaveRoomWithTheChatOpenLeavesTheRoom() throws Exception {
        ActivityController<LiveActivity> controller = singOnStage("100002");
        LiveActivity room = controller.get();
        com.welrafen.okelive.OkeLive engine = ((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive();
        room.findViewById(R.id.chatButton).performClick();
        LivePrivateChatTest.drawFrames(room);
        room.getOnBackPressedDispatcher().onBackPressed();
        StartApp.settle();
        android.view.View prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(LiveRoomJobsTest.texts(prompt), LiveRoomJobsTest.texts(prompt).contains("[" + room.getString(R.string.live_exit_room_alert_1) + "]"));
        LiveRoomJobsTest.shownText(prompt, room.getString(R.string.leave_room)).performClick();
        StartApp.settle();
        assertTrue(room.isFinishing());

        controller.pause().stop().destroy();
        StartApp.settle();
        assertTrue(!OkeLiveSdk.Companion.isConnected() && !(Boolean) LiveMainRoomTest.field(engine, "entered"));
    }

    /** Cedar sings in room 101 with the chat open and Birch's song queued; back, Stop singing: her song ends, Birch's is called, the page stays. */
    @Test
    public void singersStopSingingWithTheChatOpenEndsHerSong() throws Exception {
        ActivityController<LiveActivity> controller = singOnStage("100002");
        LiveActivity room = controller.get();
        com.welrafen.okelive.QueueSong song = new com.welrafen.okelive.QueueSong();
        song.iid = 500;
        song.userId = 100003;
        song.songData = "{\"song_id\":\"1001\",\"songName\":\"River Song\"}".getBytes("UTF-8");
        LiveJobsTest.enterEngine(((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive(), 100003, "{\"nickName\":\"Birch\",\"iconUrl\":\"\"}", song);
        room.findViewById(R.id.chatButton).performClick();
        LivePrivateChatTest.drawFrames(room);
        room.getOnBackPressedDispatcher().onBackPressed();
        StartApp.settle();
        android.view.View prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LiveRoomJobsTest.shownText(prompt, room.getString(R.string.finish_singing)).performClick();
        LiveRoomJobsTest.settle();
        assertEquals("River Song", OkeLiveSdk.Companion.getInstance().observeCurrentSong().getValue().getSongName());
        assertTrue(!room.isFinishing());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void freeGiftGoesToTheSinger() throws Exception {
        ActivityController<LiveActivity> controller = singFirstSong("100003");
        LiveActivity room = controller.get();
        // The singer's own stage shows the singer's name, picture and the song wave, which give way to the open gift panel.
        assertEquals("[true][true][true]", stage(room));
        int left = freeLeft(pickGift(room, "Rose"));
        assertEquals("[false][false][false]", stage(room));
        assertEquals(left - 1, freeLeft(send(room)));
        room.getOnBackPressedDispatcher().onBackPressed();
        StartApp.settle();
        assertEquals("[true][true][true]", stage(room));
        // Cedar's song, queued behind Birch's on the engine, follows it: the next gift's line names Cedar.
        com.welrafen.okelive.OkeLive live = ((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive();
        com.welrafen.okelive.QueueSong song = new com.welrafen.okelive.QueueSong();
        song.iid = 500;
        song.userId = 100002;
        song.songData = "{\"song_id\":\"1001\",\"songName\":\"River Song\"}".getBytes("UTF-8");
        LiveJobsTest.enterEngine(live, 100002, "{\"nickName\":\"Cedar\",\"iconUrl\":\"\"}", song);
        live.nextSong();
        LiveRoomJobsTest.settle();
        pickGift(room, "Rose");
        send(room);
        room.getOnBackPressedDispatcher().onBackPressed();
        // The room's public chat shows the gift lines as its last rows.
        room.findViewById(R.id.chatButton).performClick();
        StartApp.settle();
        androidx.recyclerview.widget.RecyclerView chat = LiveJobsTest.chatList(room.findViewById(R.id.widget_frame));
        chat.scrollToPosition(chat.getAdapter().getItemCount() - 1);
        StartApp.settle();
        assertEquals(1, LiveJobsTest.rows(chat, "送给 Cedar 1 个 Rose"));
        // Birch's line stands a few rows up, before the song's end and Cedar's song.
        int birch = 0;
        for (int row = chat.getAdapter().getItemCount() - 1; row >= 0 && birch == 0; row--) {
            chat.scrollToPosition(row);
            StartApp.settle();
            birch = LiveJobsTest.rows(chat, "送给 Birch 1 个 Rose");
        }
        assertEquals(1, birch);
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void paidGiftRefusedWithEmptyBalance() throws Exception {
        server.PayService.setBalance("100001", 0, 0);
        ActivityController<LiveActivity> controller = singOnStage("100001");
        pickGift(controller.get(), "Crown");
        send(controller.get());
        assertEquals("[余额不足]", toast());

        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void webSongHomeWithoutItsPackageShowsItsErrorPage() throws Exception {
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100002");
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        // A room in web mode opens the song book page; this room names no page package to load.
        Intent intent = new Intent(controller.get(), com.app.hero.ui.live.LiveRoomPrivinixActivity.class).putExtra("SHOW_WEB_SONG_HOME", true);
        ActivityController<com.app.hero.ui.live.LiveRoomPrivinixActivity> page =
                Robolectric.buildActivity(com.app.hero.ui.live.LiveRoomPrivinixActivity.class, intent).setup();
        StartApp.settle();
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                page.get().findViewById(R.id.song_home)).getChildAt(0)).getChildAt(0);
        assertEquals("file:///android_asset/WebInfo/loading/SongHomeErrorIndicator.html", Shadows.shadowOf(web).getLastLoadedUrl());

        page.pause().stop().destroy();
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void aKeptGiftEffectIsCopiedPlainForPlaying() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        byte[] sound = "ID3 gift sound".getBytes("UTF-8");
        String kept = app.util.StorageUtil.ContextProvider.getPicPath() + "/abc_5_1";
        app.util.DataCache.instance.writeData(kept, sound, true);
        String copy = app.util.StorageUtil.ContextProvider.getTempEffectPath() + "/abc_5_1.mp3";
        app.bgmusic.GiftEffectManager effects = new app.bgmusic.GiftEffectManager();
        // Entering a room loads the effects kept from an earlier visit; the sound pool plays the copy.
        effects.initEffects();
        for (int i = 0; i < 100 && !java.util.Arrays.equals(sound, app.util.DataCache.instance.readRawBytes(copy)); i++) {
            Thread.sleep(100);
        }
        org.junit.Assert.assertArrayEquals(sound, app.util.DataCache.instance.readRawBytes(copy));
        effects.release();
    }

    @Test
    public void theDefaultGiftSoundPlaysInARoomEnteredAgain() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        app.bgmusic.GiftEffectManager effects = new app.bgmusic.GiftEffectManager();
        effects.initEffects();
        effects.playDefaultEffect(R.raw.gift_reward_sound);
        effects.release();
        // The room entered again has a new sound pool, which loads the sound anew and plays it once loaded.
        effects.initEffects();
        effects.playDefaultEffect(R.raw.gift_reward_sound);
        java.lang.reflect.Field field = app.bgmusic.GiftEffectManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        org.robolectric.shadows.ShadowSoundPool pool = Shadows.shadowOf((android.media.SoundPool) field.get(effects));
        pool.notifyResourceLoaded(R.raw.gift_reward_sound, true);
        assertTrue(pool.wasResourcePlayed(R.raw.gift_reward_sound));
        effects.release();
    }
}
