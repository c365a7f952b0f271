/*
 * Runs room jobs through their screens against the test server: collecting a room and finding it
 * on the home screen's collected tab, listing and clearing entry footprints, keeping a blacklisted
 * user out of a room, and trying to buy more talent votes. Room pages are opened and torn down
 * through LiveRoomJobsTest helpers. Each step that triggers server work is followed by
 * StartApp.settle, so its results arrive before the asserts read them.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * The room jobs that no other screen test runs, each from its screen against the server:
 * collecting a room, the footprints, the blacklist gate and the talent votes.
 */
@RunWith(AppTestRunner.class)
public class LiveApiJobsTest {

    @Test
    public void aRoomCollectedOnItsPageIsListedOnTheCollectedTab() throws Exception {
        // User 100003 collects room 102, which the collected tab below should then list as Cedar
        // Hall and nothing else.
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom("100003", "102");
        controller.get().findViewById(R.id.iv_collection).performClick();
        StartApp.settle();
        assertTrue(LiveRoomJobsTest.toasts(), LiveRoomJobsTest.toasts().contains(controller.get().getString(R.string.live_room_colection_room_suc)));
        // The room page is destroyed and settled before the home screen launches, so its leaving
        // work finishes first.
        controller.pause().stop().destroy();
        StartApp.settle();

        app.chorus.download.UserSession.getInstance().setLoginState(true);
        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        // roomTab returns the view of tab index 2 as the given type, and rows counts the rows
        // naming a room; Maple Lounge at 0 shows that only the collected room is listed.
        View collected = LiveRoomsTest.roomTab(home, 2, com.app.hero.ui.live.view.KLiveKeepGateView.class);
        assertEquals(1, LiveJobsTest.rows(collected, "Cedar Hall"));
        assertEquals(0, LiveJobsTest.rows(collected, "Maple Lounge"));
    }

    @Test
    public void footprintsListTheRoomsEnteredUntilCleared() throws Exception {
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100001");
        // The entry is saved directly through RoomApi for user 100001 and room 103, which the
        // footprint list shows as Birch Garden.
        new app.api.RoomApi().saveRoomEnterHistory("100001", "103");
        Activity footprints = StartApp.launch("com.app.hero.ui.live.LiveFootprintActivity", "");
        View list = footprints.findViewById(R.id.listView);
        assertEquals(1, LiveJobsTest.rows(list, "Birch Garden"));

        // The same list view is read again after clearing, so its row count drops to 0 and the
        // empty text becomes visible.
        footprints.findViewById(R.id.clearBtn).performClick();
        StartApp.settle();
        assertEquals(0, LiveJobsTest.rows(list, "Birch Garden"));
        assertEquals(View.VISIBLE, footprints.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void aBlacklistedUserIsKeptOutOfTheRoom() throws Exception {
        // Harbour Stage (105) lets Cedar (100002) in and keeps Birch (100003), on its blacklist, out.
        assertTrue(entersMainRoom("100002", "105"));
        assertFalse(entersMainRoom("100003", "105"));
    }

    /** Whether userId, opening the older room page of roomId, is in the room's engine. */
    static boolean entersMainRoom(String userId, String roomId) throws Exception {
        ActivityController<LiveMainActivity> controller = LiveRoomJobsTest.openMainRoom(userId, roomId);
        com.welrafen.okelive.OkeLive engine = app.live.LiveManager.getInstance().getOkeLive();
        // A missing engine counts as not entered; otherwise engineHolds looks for the user's
        // numeric id, so userId must parse as a long.
        boolean entered = engine != null && LiveRoomJobsTest.engineHolds(engine, Long.parseLong(userId));
        // The page is torn down after the check so the next call starts with no room open; 100002
        // then 100003 in room 105 gives true, then false.
        controller.pause().stop().destroy();
        StartApp.settle();
        return entered;
    }

    @Test
    public void theTalentVotePageShowsTheFreeVotesAndBuyingMoreIsRefused() throws Exception {
        // A freshly created user, so the header's three free votes are untouched by other tests.
        app.chorus.download.UserSession.getInstance().setCurrentUserId(server.Users.create().id);
        Activity votes = StartApp.launch("com.app.hero.ui.market.TalentScoutVoteActivity", "");
        android.widget.TextView header = LiveRoomSettingsTest.find(votes.findViewById(android.R.id.content), android.widget.TextView.class);
        assertEquals("剩余票数 3（点击购买）", header.getText().toString());

        header.performClick();
        StartApp.settle();
        // The buy attempt ends in a refusal toast, and the header still shows the same count
        // afterwards.
        assertTrue(LiveRoomJobsTest.toasts(), LiveRoomJobsTest.toasts().endsWith("[购买失败]"));
        assertEquals("剩余票数 3（点击购买）", header.getText().toString());
    }
}
