/*
 * Drives family features through the app's screens under Robolectric against the stub server, and
 * calls FamilyApi directly for the message setup and song sharing. All tests share the UserSession
 * singleton, which decides who each screen acts for, and the stub server's accounts, balances and
 * families. Accounts come from newUser and families from createFamily, which funds the owner
 * first. Tests then open screens, click views, call StartApp.settle to let the replies arrive, and
 * read results from view texts or straight from FamilyApi. pick enters a live room and tries to
 * queue a song; rows reads the family list; meTab reads the Me tab.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import app.api.FamilyApi;
import app.chorus.download.UserSession;
import app.hero.model.FamilyDetail;

/**
 * The family jobs against stubs/server: the family lists, sign-in with the oil row's page, notice
 * and the family room's song right from their screens, and through FamilyApi the message setup and a song
 * shared to the family, which no screen reaches.
 */
@RunWith(AppTestRunner.class)
public class FamilyJobsTest {

    /** A fresh account, so that each test starts outside every family. */
    private static String newUser(String nickname) {
        // The account exists only on the stub server; the nickname is set so that screens showing
        // it can be matched, and only the id is handed back.
        server.Users.User user = server.Users.create();
        user.nickname = nickname;
        return user.id;
    }

    @Test
    public void familyListsShowTheFamiliesAndTheUsersOwnFamily() throws Exception {
        // Seeded user 100001 belongs to a family, so the list header shows that family's name
        // (checked at the next assert).
        UserSession.getInstance().setActiveUser("100001");
        Activity top = StartApp.launch("com.app.hero.ui.family.FamilyAllActivity", "");
        String screen = StartApp.describe(top);
        assertTrue(screen, screen.contains("@id/userNameView \"枫林歌会\""));
        assertTrue(rows(top).toString(), rows(top).toString().contains("海风电音站"));

        // The rank tab reorders the list; only its first row is checked, so the test depends on
        // the seeded ranking, not on the row count.
        top.findViewById(R.id.rankBangLayout).performClick();
        StartApp.settle();
        assertTrue(rows(top).toString(), rows(top).get(0).contains("夜色民谣社"));
        // The recommended tab lists other families; the user's own family must not appear among
        // them.
        top.findViewById(R.id.recommandBangLayout).performClick();
        StartApp.settle();
        String recommended = rows(top).toString();
        assertTrue(recommended, recommended.contains("晨光合唱团") && !recommended.contains("枫林歌会"));
    }

    /** The texts of each row the family list shows. */
    private static ArrayList<String> rows(Activity top) {
        // Rows come from the adapter, not from the laid-out children, so every item counts even if
        // it would be off screen.
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = top.findViewById(R.id.listView);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Each row view is built fresh with getView(i, null, ...), and its texts are joined
            // with '|', so a row reads like "name|count|".
            for (android.widget.TextView text : SongJobsTest.texts(list.getAdapter().getView(i, null, list.getWrappedList()), "")) {
                row.append(text.getText()).append('|');
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** A family of the owner's own, made with the diamonds its creation takes. */
    static String createFamily(String owner) throws Exception {
        // 1000 diamonds is the price the create dialog asks for (see FamilyScreensTest), so the
        // creation below succeeds on the first try.
        server.PayService.setBalance(owner, 1000, 0);
        return ((FamilyDetail) new FamilyApi().createFamilyMode2(owner)).getFamilyId();
    }

    @Test
    public void aMemberSignsInOnceADayOnTheFamilyPage() throws Exception {
        String member = newUser("Birchling");
        // The member joins through the API first, so the page's sign-in control acts as a sign-in
        // instead of as a join.
        new FamilyApi().joinFamily("20003", member);
        UserSession.getInstance().setActiveUser(member);
        Activity page = FamilyScreensTest.open(com.app.hero.ui.family.FamilyInfoActivity.class,
                new android.content.Intent().putExtra("familyId", "20003"));
        page.findViewById(R.id.signLayout).performClick();
        StartApp.settle();
        // The decor view is drawn into a 1:1 bitmap before and after 1100 ms of main-looper time.
        // This lets work posted after the sign-in, such as the countdown's one-second tick, run
        // and redraw.
        android.view.View decor = page.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        decor.draw(canvas);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        decor.draw(canvas);
        StartApp.settle();
        // the family's oil, none seeded, plus the sign-in's 10, shown as 0 cans and 10; level 3 of the score's 500 points each
        assertEquals("0|10|Lv.3", text(page, R.id.oilCanCountView) + "|" + text(page, R.id.oilCountView) + "|" + text(page, R.id.familyLvCountView));
        // After signing in, the sign-in label turns into a countdown such as "23:59:59": digits
        // followed by one or more ":dd" groups.
        assertTrue(text(page, R.id.signTextView), text(page, R.id.signTextView).matches("\\d+(:\\d\\d)+"));
        // A second tap on the same day must show no toast and add no oil; the reopened page below
        // proves that the counts still read 0|10.
        page.findViewById(R.id.signLayout).performClick();
        StartApp.settle();
        assertEquals("", PeopleJobsTest.toast());
        page = FamilyScreensTest.open(com.app.hero.ui.family.FamilyInfoActivity.class, new android.content.Intent().putExtra("familyId", "20003"));
        assertTrue(text(page, R.id.signTextView), text(page, R.id.signTextView).matches("\\d+(:\\d\\d)+"));
        assertEquals("0|10", text(page, R.id.oilCanCountView) + "|" + text(page, R.id.oilCountView));
        // the oil row opens the family's oil page
        page.findViewById(R.id.oilInfoLayout).performClick();
        // Robolectric records started activities instead of launching them, so the started intent
        // is read back and checked.
        android.content.Intent web = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(com.app.hero.ui.webview.WebViewOfBrowseActivity.class.getName(), web.getComponent().getClassName());
        // The oil page URL is the stub server's base plus "/s6/oil/" and the family id.
        assertEquals(server.Server.base() + "/s6/oil/20003", web.getStringExtra("key_url"));
    }

    @Test
    public void theFamilyRoomsSongRightRefusesOutsidersThenPlainMembers() throws Exception {
        String owner = newUser("Rowan");
        String member = newUser("Hazel");
        String familyId = createFamily(owner);
        FamilyApi api = new FamilyApi();
        api.joinFamily(familyId, member);
        // The family info carries its room id as a string; openRoom needs an int.
        int room = Integer.parseInt(api.getFamilyInfo(familyId, owner).getRoomId());
        // Any stored download under key 1001 is dropped, so the taps in pick start from the
        // download step its comment describes.
        app.chorus.download.DownloadManager.getInstance().remove("1001");
        // the song right as the room settings set it: 2 members, 3 the owner and managers
        api.updateFamilyInfo(familyId, null, "", "", false, "", 2, false, 0, 0);
        // Aspen is a fresh account outside the family; under right 2 the refusal toast appears and
        // nothing is queued, so the count reads 0.
        assertEquals("[只有家族成员可以点歌]|0", pick(newUser("Aspen"), room));
        api.updateFamilyInfo(familyId, null, "", "", false, "", 3, false, 0, 0);
        assertEquals("[只有族长和管理员可以点歌]|0", pick(member, room));
        // The owner passes under right 3: the page returns to the room, so the toast part is empty
        // and one song is queued.
        assertEquals("|1", pick(owner, room));
    }

    /**
     * The user enters the room and picks the first song of its Sing page (one tap downloads it, the next
     * asks to queue it): the toast ("" when the page goes back to the room), "|", the room's queued song count.
     */
    private static String pick(String userId, int roomId) throws Exception {
        // Recording permission is granted up front, so entering the room raises no permission
        // prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The session switches to the given user before the config fetch and the room opening, so
        // both act for that user.
        UserSession.getInstance().setCurrentUserId(userId);
        UserSession.getInstance().setLoggedIn(true);
        app.config.ServerConfigManager.getInstance().fetchConfig();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.page.live.LiveActivity> room = LiveJobsTest.openRoom(userId, roomId);
        // The picks start only after the stub socket lists the user in the room, so the server
        // judges them as coming from a present member.
        LiveRoomsTest.await(() -> server.LiveSocket.members(roomId).contains(userId));
        org.robolectric.android.controller.ActivityController<? extends Activity> page = LiveSingGiftTest.openSongPage(room.get(), R.id.singButton);
        org.robolectric.shadows.ShadowToast.reset();
        android.content.Intent next = null;
        // At most two taps. The loop stops as soon as the page starts an activity, which means it
        // went back to the room. A refused pick starts nothing, so both taps happen and a toast is
        // read instead.
        for (int tap = 0; tap < 2 && next == null; tap++) {
            page.get().findViewById(R.id.rightLayout).performClick();
            LiveRoomJobsTest.settle();
            next = org.robolectric.Shadows.shadowOf(page.get()).getNextStartedActivity();
        }
        // Example: a refusal yields "[只有家族成员可以点歌]|0"; a queued song yields "|1".
        String result = (next != null ? "" : LiveSingGiftTest.toast()) + "|" + LiveRoomJobsTest.text(room.get(), R.id.song_count_text);
        // Both controllers are torn down, so the next pick opens a fresh room and page.
        page.pause().stop().destroy();
        room.pause().stop().destroy();
        StartApp.settle();
        return result;
    }

    private static String text(Activity page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnerChangesTheNoticeOnTheSetupPage() throws Exception {
        // The setup page is reached through the family page's info row, which needs the owner to
        // be the active user.
        String owner = newUser("Sprucel");
        UserSession.getInstance().setActiveUser(owner);
        FamilyApi api = new FamilyApi();
        String familyId = createFamily(owner);
        Activity setup = FamilyScreensTest.openSetup(familyId);
        android.widget.EditText name = PeopleJobsTest.findFirst(setup.getWindow().getDecorView(), android.widget.EditText.class);
        // The notice field is the second view after the name field in the same parent; the test
        // finds it by that position, so reordering the form breaks it.
        android.view.ViewGroup form = (android.view.ViewGroup) name.getParent();
        ((android.widget.EditText) form.getChildAt(form.indexOfChild(name) + 2)).setText("周六晚八点练歌");
        PeopleJobsTest.click(setup.getWindow().getDecorView(), "保存");
        StartApp.settle();
        // The new notice is read back from the server, not from the screen.
        assertEquals("周六晚八点练歌", api.getFamilyInfo(familyId, owner).getNotice());
    }

    @Test
    public void signedOutAfterAFamilyEditTheMeTabOffersSignInAndNoName() throws Exception {
        UserSession.getInstance().setActiveUser(newUser("Larchen"));
        Activity setup = FamilyScreensTest.openSetup(createFamily(UserSession.getInstance().getUserId()));
        PeopleJobsTest.findFirst(setup.getWindow().getDecorView(), android.widget.EditText.class).setText("落叶松");
        PeopleJobsTest.click(setup.getWindow().getDecorView(), "保存");
        StartApp.settle();
        // A saved edit closes the setup page; the sign-out that follows happens with a family edit
        // already done.
        assertTrue(setup.isFinishing());
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.HomeActivity> home =
                org.robolectric.Robolectric.buildActivity(com.app.hero.ui.HomeActivity.class).setup();
        String signedIn = meTab(home.get());
        assertTrue(signedIn, signedIn.contains("Larchen"));
        // Signing out goes through the settings screen's exit row and then the confirm button of
        // its dialog.
        Activity hub = StartApp.launch("com.app.hero.ui.SetupActivity", "");
        hub.findViewById(R.id.exit_login_layout).performClick();
        StartApp.settle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_cover_record_btn).performClick();
        StartApp.settle();
        // Back on the open Me tab, then on a Me tab opened now: the sign-in area, no header and no name.
        home.pause().resume();
        String open = meTab(home.get());
        String opened = meTab(org.robolectric.Robolectric.buildActivity(com.app.hero.ui.HomeActivity.class).setup().get());
        for (String screen : new String[] {open, opened}) {
            assertTrue(screen, screen.contains("@id/me_no_login_top") && !screen.contains("Larchen") && !screen.contains("@id/tvName"));
        }
    }

    /** The home page's Me tab, opened, as StartApp.describe shows it. */
    private static String meTab(Activity home) throws Exception {
        ((android.view.ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        StartApp.settle();
        return StartApp.describe(home);
    }

    @Test
    public void messageSetupIsKeptForMembersOnly() throws Exception {
        FamilyApi api = new FamilyApi();

        // 100003 is a member of family 20001, so the setup is stored and "0" comes back; 100002 is
        // not, so the error text comes back instead.
        assertEquals("0", api.setFamilyMsgSetup("100003", "20001", 0, 1));
        assertEquals("你不是该家族成员", api.setFamilyMsgSetup("100002", "20001", 1, 1));
    }

    @Test
    public void aSongIsSharedToTheUsersFamily() throws Exception {
        FamilyApi api = new FamilyApi();

        // Code 0 marks a stored share; the family feed then lists the shared song first.
        assertEquals(0, api.shareSongToFamily("100003", "71001", "20001", "一起听 & 唱").code);
        assertEquals("小城故事", api.getShareFeed("100003", "20001", 1, 20, "0").get(0).getArtist());
        assertEquals("你还不是该家族成员", api.shareSongToFamily("100002", "71001", "20001", "听听").message);
    }
}
