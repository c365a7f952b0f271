package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.utils.OkeLiveSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** LiveActivity's More sheet: the room's menu of GetRoomInfo, tapped as a user taps it. */
@RunWith(AppTestRunner.class)
public class LiveRoomMenuTest {

    /** The decor of the room's bottom sheet at index, or null when none shows. */
    static View sheet(LiveActivity room, int index) {
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                room.getSupportFragmentManager().findFragmentByTag("LiveBottomSheetDialog#" + index);
        return sheet == null || sheet.getDialog() == null ? null : sheet.getDialog().getWindow().getDecorView();
    }

    /** Taps More and returns the sheet's first page of entries (the pager's own list holds the pages). */
    static RecyclerView more(LiveActivity room) throws Exception {
        room.findViewById(R.id.moreButton).performClick();
        StartApp.settle();
        View pager = LiveRoomsTest.find(sheet(room, 0), androidx.viewpager2.widget.ViewPager2.class);
        return (RecyclerView) ((RecyclerView) ((android.view.ViewGroup) pager).getChildAt(0)).getChildAt(0);
    }

    /** Swipes page through its entries up to the one whose text starts with text (null when none); each entry's text goes to seen. */
    static View scrollTo(RecyclerView page, String text, StringBuilder seen) throws Exception {
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            page.scrollToPosition(i);
            StartApp.settle();
            TextView entry = (TextView) page.getLayoutManager().findViewByPosition(i);
            seen.append('[').append(entry.getText()).append(']');
            if (entry.getText().toString().startsWith(text)) {
                return entry;
            }
        }
        return null;
    }

    /** The address the browse screen that room started last loads; the screen is closed again. */
    static String browsed(LiveActivity room) throws Exception {
        StartApp.settle();
        android.app.Activity web = org.robolectric.Robolectric.buildActivity(com.app.hero.ui.webview.WebViewOfBrowseActivity.class,
                org.robolectric.Shadows.shadowOf(room).getNextStartedActivity()).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) LiveRoomsTest.find(web.getWindow().getDecorView(), android.webkit.WebView.class);
        web.finish();
        return org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void moreSheetOffersTheRoomsMenu() throws Exception {
        // Maple in her own room 101: the owner's refresh, not target. Signed in, the app opens her message channel, where the room is joined.
        ((com.app.hero.ui.context.HeroApplication) org.robolectric.RuntimeEnvironment.getApplication()).initApp();
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100001");
        app.config.ServerConfigManager.getInstance().fetchConfig();
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100001", 101);
        LiveRoomsTest.await(() -> server.LiveSocket.members(101).contains("100001"));
        LiveActivity room = controller.get();
        StringBuilder owner = new StringBuilder();
        RecyclerView page = more(room);
        scrollTo(page, "-", owner);
        assertTrue(owner.toString(), owner.indexOf("[Refresh chat]") >= 0 && owner.indexOf("[Room target]") < 0);
        // 收藏 collects the room on the server, and the entry turns to 取消收藏, which, confirmed, lets it go.
        scrollTo(page, room.getString(R.string.collect_room), new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        assertTrue(LiveJobsTest.get("/api/GetColectionRoomList?user_id=100001").contains("\"i\":101"));
        StringBuilder entries = new StringBuilder();
        View cancel = scrollTo(more(room), room.getString(R.string.live_room_cancle_colection), entries);
        assertTrue(entries.toString(), cancel != null);
        cancel.performClick();
        LiveRoomJobsTest.settle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LiveRoomJobsTest.settle();
        assertFalse(LiveJobsTest.get("/api/GetColectionRoomList?user_id=100001").contains("\"i\":101"));
        // Volumes opens the second sheet, the volume sliders.
        scrollTo(more(room), "Volumes", new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        assertTrue(LiveRoomJobsTest.texts(sheet(room, 1)).contains("[" + room.getString(R.string.sing_volume) + "]"));
        // Closed as a user closes it, the volume sheet stays closed, the menu too (closed by its entry), and More opens the menu alone.
        ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveBottomSheetDialog#1")).getDialog().cancel();
        LiveRoomJobsTest.settle();
        assertTrue(sheet(room, 0) == null && sheet(room, 1) == null);
        page = more(room);
        assertTrue(sheet(room, 0).isShown() && (sheet(room, 1) == null || !sheet(room, 1).isShown()));
        // Stop asks whether to leave the room; Cancel keeps her there.
        scrollTo(page, "Stop", new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        assertEquals(room.getString(R.string.live_exit_room_alert_1), org.robolectric.Shadows.shadowOf(
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        LiveRoomJobsTest.settle();
        assertTrue(!room.isFinishing() && server.LiveSocket.members(101).contains("100001"));
        // The page entry opens the server's page in the browse screen.
        scrollTo(more(room), "Room guide", new StringBuilder()).performClick();
        assertEquals(server.Server.base() + "/view/room_guide.html", browsed(room));
        // Stop → OK leaves: the manifest's singleTop hands the intent to the page on top (onNewIntent), which finishes, and the server lists her no more.
        scrollTo(more(room), "Stop", new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        LiveJobsTest.confirm();
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP, room.getPackageManager().getActivityInfo(room.getComponentName(), 0).launchMode);
        controller.newIntent(org.robolectric.Shadows.shadowOf(room).getNextStartedActivity());
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
        StartApp.settle();
        LiveRoomsTest.await(() -> !server.LiveSocket.members(101).contains("100001"));
        assertFalse(server.LiveSocket.members(101).toString(), server.LiveSocket.members(101).contains("100001"));

        // Maple in Cedar's room 102, a member: target, not refresh.
        controller = LiveJobsTest.openRoom("100001", 102);
        StringBuilder member = new StringBuilder();
        scrollTo(more(controller.get()), "-", member);
        assertTrue(member.toString(), member.indexOf("[Room target]") >= 0 && member.indexOf("[Refresh chat]") < 0);
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** The loading sheet shows at the first place, and clearing the loading closes it; the error sheet likewise. */
    @Test
    public void loadingSheetClosesWhenTheLoadingIsCleared() throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        LiveActivity room = controller.get();
        com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel sheets = new androidx.lifecycle.ViewModelProvider(room)
                .get(com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel.class);
        sheets.onIntent(app.live.event.LiveIntent.ShowLoading.INSTANCE);
        LiveRoomJobsTest.settle();
        assertTrue(sheet(room, 0) != null);
        sheets.onIntent(app.live.event.LiveIntent.ClearLoading.INSTANCE);
        LiveRoomJobsTest.settle();
        assertTrue(sheet(room, 0) == null);
        sheets.onIntent(app.live.event.LiveIntent.ShowError.INSTANCE);
        LiveRoomJobsTest.settle();
        assertTrue(sheet(room, 0) != null);
        sheets.onIntent(app.live.event.LiveIntent.ClearError.INSTANCE);
        LiveRoomJobsTest.settle();
        assertTrue(sheet(room, 0) == null);
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** The menu sheet, open while the screen turns, shows the room's menu again. */
    @Test
    public void menuSheetKeepsTheMenuWhenTheScreenTurns() throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100002", 101);
        more(controller.get());
        controller.recreate();
        LiveRoomJobsTest.settle();
        View sheet = sheet(controller.get(), 0);
        assertTrue(sheet != null && LiveRoomsTest.find(sheet, androidx.viewpager2.widget.ViewPager2.class) != null);
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** Maple in Cedar's room 102 while his song songId, open to two link mics, is on stage: Open panel offers her the request, tapped and confirmed. */
    static ActivityController<LiveActivity> applyOnCedarsSong(com.welrafen.okelive.QueueSong cedars, String songId) throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100001", 102);
        LiveActivity room = controller.get();
        cedars.iid = 600;
        cedars.userId = 100002;
        cedars.songData = ("{\"song_id\":\"" + songId + "\",\"songName\":\"River Song\"}").getBytes("UTF-8");
        cedars.lmSwitch = true;
        cedars.maxLmCount = 2;
        com.welrafen.okelive.OkeLive engine = ((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive();
        LiveJobsTest.enterEngine(engine, 100002, "{\"nickName\":\"Cedar\",\"iconUrl\":\"\"}", cedars);
        engine.startSing(); // Cedar's device starts his song on the room engine
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        LiveRoomJobsTest.settle();
        scrollTo(more(room), "Open panel", new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        String apply = room.getString(R.string.link_microphone_apply);
        assertTrue(LiveRoomJobsTest.texts(sheet(room, 1)), LiveRoomJobsTest.shownText(sheet(room, 1), apply) != null);
        org.robolectric.Shadows.shadowOf(room.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        LiveRoomJobsTest.shownText(sheet(room, 1), apply).performClick();
        LiveJobsTest.confirm();
        return controller;
    }

    @Test
    public void panelFontSizeAndRoomPageEntries() throws Exception {
        // A song not in the catalogue: the server's link-mic check refuses her, the can't-apply dialog shows and the engine holds no request.
        com.welrafen.okelive.QueueSong unknown = new com.welrafen.okelive.QueueSong();
        ActivityController<LiveActivity> controller = applyOnCedarsSong(unknown, "9999");
        LiveRoomsTest.await(() -> LiveRoomsTest.dialogText().contains("您暂时无法申请连麦！"));
        assertTrue(LiveRoomsTest.dialogText(), LiveRoomsTest.dialogText().contains("您暂时无法申请连麦！"));
        assertEquals(0, unknown.reqLmUsers.length);
        controller.pause().stop().destroy();
        StartApp.settle();

        // A song in the catalogue: once the server's check allows it the room engine lists her request on his song.
        com.welrafen.okelive.QueueSong cedars = new com.welrafen.okelive.QueueSong();
        controller = applyOnCedarsSong(cedars, "1001");
        LiveActivity room = controller.get();
        LiveRoomsTest.await(() -> cedars.reqLmUsers.length > 0);
        assertEquals("[100001]", java.util.Arrays.toString(cedars.reqLmUsers));
        // Room page opens the room's own page in the browse screen.
        scrollTo(more(room), "Room page", new StringBuilder()).performClick();
        assertEquals(server.Server.base() + "/view/room_102.html", browsed(room));
        controller.pause().stop().destroy();
        StartApp.settle();

        // Maple sings in her room 101 and Birch asks the room engine to link his mic: her panel lists him; accepted, he is on the song's link mics.
        controller = LiveSingGiftTest.queueFirstSong("100001");
        room = controller.get();
        LiveChallengeTest.startCalledSong();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        com.welrafen.okelive.OkeLive engine = ((OkeLiveSdk) OkeLiveSdk.Companion.getInstance()).getLive();
        LiveJobsTest.enterEngine(engine, 100003, "{\"nickName\":\"Birch\",\"iconUrl\":\"\"}", null);
        engine.reqLmOf(OkeLiveSdk.Companion.getInstance().observeCurrentSong().getValue().getIid(), 100003); // Birch's reqLm from his device
        LiveRoomJobsTest.settle();
        scrollTo(more(room), "Open panel", new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        View requests = sheet(room, 1).findViewById(R.id.list);
        assertTrue(LiveRoomJobsTest.texts(requests), LiveRoomJobsTest.texts(requests).contains("[Birch]"));
        requests.findViewById(android.R.id.button1).performClick();
        LiveRoomJobsTest.settle();
        java.util.List<com.app.hero.model.TrackInfo> linked = OkeLiveSdk.Companion.getInstance().lmState().getValue().getUsers();
        assertEquals(1, linked.size());
        assertEquals(100003L, linked.get(0).getUid());

        // Font size at its top level: the public chat's text grows by 1.4.
        room.findViewById(R.id.chatButton).performClick();
        StartApp.settle();
        float before = ((TextView) LiveJobsTest.rowOf(LiveJobsTest.chatList(room.findViewById(R.id.widget_frame)), "Maple:我先来一首")).getTextSize();
        scrollTo(more(room), "Font size", new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        View slider = sheet(room, 1).findViewById(android.R.id.progress);
        long now = android.os.SystemClock.uptimeMillis();
        float x = slider.getWidth() - 1, y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        LiveRoomJobsTest.settle();
        room.findViewById(R.id.chatButton).performClick();
        StartApp.settle();
        float after = ((TextView) LiveJobsTest.rowOf(LiveJobsTest.chatList(room.findViewById(R.id.widget_frame)), "Maple:我先来一首")).getTextSize();
        assertEquals(before * 1.4f, after, 0.01f);
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    /** Maple, a member in Cedar's room 102: the sheet's decoration orders show the preview over the room, a tap closes it. */
    @Test
    public void decorationPreviewFromTheMoreSheet() throws Exception {
        ActivityController<LiveActivity> controller = LiveJobsTest.openRoom("100001", 102);
        LiveActivity room = controller.get();
        View preview = null;
        for (androidx.fragment.app.Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            preview = fragment instanceof decorate.DecorateFragment ? fragment.getView() : preview;
        }
        assertTrue(preview != null && !preview.isShown());
        // 舞台预览 shows stage 2's picture on the preview's stage.
        scrollTo(more(room), "舞台预览", new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        android.widget.ImageView stage = (android.widget.ImageView) LiveRoomsTest.find(preview.findViewById(R.id.stage_background), android.widget.ImageView.class);
        int served = server.Media.colourOf("/live/stage/2-1.png");
        LiveRoomsTest.await(() -> ServerHostTest.colour(stage) == served);
        assertTrue(preview.isShown());
        assertEquals(Integer.toHexString(served), Integer.toHexString(ServerHostTest.colour(stage)));
        // A tap closes it, the stage with it.
        preview.performClick();
        LiveRoomJobsTest.settle();
        assertFalse(preview.isShown());
        assertEquals(0, ((android.view.ViewGroup) preview.findViewById(R.id.stage_background)).getChildCount());
        // 礼物预览 opens it again once the server has answered for gift 4.
        scrollTo(more(room), "礼物预览", new StringBuilder()).performClick();
        LiveRoomJobsTest.settle();
        assertTrue(preview.isShown());
        assertTrue(LiveRoomJobsTest.texts(preview), LiveRoomJobsTest.texts(preview).contains("[" + room.getString(R.string.gift_preview_loading) + "]"));
        // The gift plays on the preview's barrage: one row sending it once.
        android.view.ViewGroup barrage = preview.findViewById(R.id.gift_barrage);
        LiveRoomsTest.await(() -> barrage.getChildCount() == 1);
        assertTrue(LiveRoomJobsTest.texts(barrage), LiveRoomJobsTest.texts(barrage).startsWith("[" + room.getString(R.string.send_out_format, room.getString(R.string.send_out), "") + "][1]"));
        preview.performClick();
        LiveRoomJobsTest.settle();
        assertFalse(preview.isShown());
        // A stage order without a stage id, handed on as the sheet hands its entries, is refused: a toast and no preview.
        com.app.hero.ui.page.web.WebDispatchKt.dispatchUrl(new com.app.hero.ui.webview.WebViewController(room), "http://stage|x");
        LiveRoomJobsTest.settle();
        assertEquals("[" + room.getString(R.string.sorry_parser_error) + "]", LiveRoomSettingsTest.toast());
        assertFalse(preview.isShown());
        controller.pause().stop().destroy();
        StartApp.settle();
    }
}
