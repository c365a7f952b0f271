/*
 * Exercises the family page and the member list as owner and member, plus the figure list and its
 * draw page, against the stub server. Screens open through FamilyScreensTest.open. find searches
 * the view tree depth first for a text, clickRow climbs from that text to its list row, and
 * clickInLatestDialog presses a labelled button in the newest dialog. role reads a user's rank
 * from the member list. Ranks the tests rely on are 2 for a manager, 3 for a plain member and 0
 * for someone not listed. openDrawPage lays out the draw page's window before the page starts.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.api.FamilyApi;
import app.chorus.download.UserSession;
import app.hero.model.FamilyDetail;
import app.hero.model.FamilyMember;

/**
 * Family and figure screens of the family part that used to stop on app-side faults: the family info
 * header, the member list, the figure draw page and the figure list, against stubs/server.
 */
@RunWith(AppTestRunner.class)
public class FamilyScreensFollowupTest {

    private static Activity open(Class<? extends Activity> type, Intent extras) throws Exception {
        return FamilyScreensTest.open(type, extras);
    }

    private static String newUser(String name) {
        server.Users.User user = server.Users.create();
        user.nickname = name;
        return user.id;
    }

    /** Clicks the member row that shows the name. */
    private static void clickRow(View root, String name) {
        View row = find(root, name);
        // The climb stops at the ancestor with id R.id.layout, the row's root. Clicking that view
        // reaches the row's own listener, which the text view alone would not.
        while (row.getId() != R.id.layout) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static View find(View root, String text) {
        // Pre-order search: the view itself is tested before its children, and the first match in
        // child order wins. null means no view shows exactly that text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickInLatestDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        // The text is the failure message, so a missing button names itself.
        assertTrue(text, button != null);
        button.performClick();
        StartApp.settle();
    }

    private static int role(String familyId, String userId) throws Exception {
        // Only the first page of up to 50 members is read. The user id is compared with
        // getNickname, which in these lists carries the user id, as the order test's asserts also
        // show. An absent user yields 0.
        for (FamilyMember member : new FamilyApi().getFamilyUsers(familyId, userId, 1, 50)) {
            if (userId.equals(member.getNickname())) {
                return member.getRank();
            }
        }
        return 0;
    }

    @Test
    public void aMemberQuitsAndTheOwnerDissolvesFromTheFamilyPage() throws Exception {
        String owner = newUser("Alder");
        String member = newUser("Hazel");
        FamilyApi api = new FamilyApi();
        String familyId = FamilyJobsTest.createFamily(owner);
        api.joinFamily(familyId, member);

        UserSession.getInstance().setActiveUser(member);
        Activity page = open(com.app.hero.ui.family.FamilyInfoActivity.class, new Intent().putExtra("familyId", familyId));
        // A new family is named after its owner, here "Alder的家族".
        assertTrue(StartApp.describe(page), StartApp.describe(page).contains("@id/familyNameView \"Alder的家族\""));
        page.findViewById(R.id.topRightBtn).performClick();
        StartApp.settle();
        // The top-right button opens a menu dialog; its exit entry opens a second dialog, which is
        // then confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.new_family_dialog_exit).performClick();
        clickInLatestDialog("确定");
        assertEquals(0, role(familyId, member));

        UserSession.getInstance().setActiveUser(owner);
        page = open(com.app.hero.ui.family.FamilyInfoActivity.class, new Intent().putExtra("familyId", familyId));
        ((com.app.hero.ui.family.FamilyInfoActivity) page).onItemSelected(2);
        clickInLatestDialog(page.getString(R.string.dia_ok_str));
        assertTrue(page.isFinishing());
        try {
            // Once dissolved, the info call must throw DataException; reaching the next line means
            // it returned, so the test fails.
            api.getFamilyInfo(familyId, owner);
            throw new AssertionError("a dissolved family has no info");
        } catch (exception.DataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("家族不存在或已解散"));
        }
    }

    @Test
    public void theOwnerSetsCancelsAManagerAndKicksFromTheMemberList() throws Exception {
        String owner = newUser("Rowan");
        String member = newUser("Elder");
        FamilyApi api = new FamilyApi();
        String familyId = FamilyJobsTest.createFamily(owner);
        api.joinFamily(familyId, member);
        UserSession.getInstance().setActiveUser(owner);
        Activity page = open(com.app.hero.ui.family.FamilyMemberActivity.class,
                new Intent().putExtra("family_id", familyId).putExtra("user_id", owner));
        View root = page.getWindow().getDecorView();
        assertTrue(StartApp.describe(page), StartApp.describe(page).contains("\"Elder\""));

        // Each action reopens the row's dialog. The rank goes 3 to 2 when set as manager, back to
        // 3 when cancelled, and to 0 once removed and confirmed.
        clickRow(root, "Elder");
        clickInLatestDialog("Set as manager");
        assertEquals(2, role(familyId, member));
        clickRow(root, "Elder");
        clickInLatestDialog("Cancel manager");
        assertEquals(3, role(familyId, member));
        clickRow(root, "Elder");
        clickInLatestDialog("Remove member");
        clickInLatestDialog(page.getString(R.string.dia_ok_str));
        assertEquals(0, role(familyId, member));
    }

    @Test
    public void aCancelledManagerGoesBackAmongMembersByContribution() throws Exception {
        String owner = newUser("Linden");
        String low = newUser("Aspen");
        String high = newUser("Yew");
        FamilyApi api = new FamilyApi();
        String familyId = FamilyJobsTest.createFamily(owner);
        api.joinFamily(familyId, low);
        api.joinFamily(familyId, high);
        // Yew's sign-in adds 10 contribution, so Yew and Aspen differ in contribution before the
        // manager change.
        api.signinFamily(familyId, high);
        UserSession.getInstance().setActiveUser(owner);
        Activity page = open(com.app.hero.ui.family.FamilyMemberActivity.class,
                new Intent().putExtra("family_id", familyId).putExtra("user_id", owner));
        View root = page.getWindow().getDecorView();

        clickRow(root, "Yew");
        clickInLatestDialog("Set as manager");
        clickRow(root, "Yew");
        clickInLatestDialog("Cancel manager");
        // Yew's sign-in gave 10 and Aspen has 0, so Yew goes back in front of Aspen.
        se.emilsjolander.stickylistheaders.StickyListHeadersAdapter list =
                ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) page.findViewById(R.id.lvContent)).getAdapter();
        // Three entries: the owner at index 0, then the members by contribution, so Yew at 1 and
        // Aspen at 2.
        assertEquals(3, list.getCount());
        assertEquals(high, ((FamilyMember) list.getItem(1)).getNickname());
        assertEquals(low, ((FamilyMember) list.getItem(2)).getNickname());
    }

    @Test
    public void theOwnerPostsAShareFromTheFamilyPage() throws Exception {
        UserSession.getInstance().setActiveUser("100001");
        Activity page = open(com.app.hero.ui.family.FamilyInfoActivity.class, new Intent().putExtra("familyId", "20001"));
        page.findViewById(R.id.editBtn).performClick();
        // The edit button starts the share composer; LiveRoomSettingsTest.next builds the started
        // activity.
        Activity share = LiveRoomSettingsTest.next(page);
        ((android.widget.EditText) share.findViewById(R.id.content)).setText("今晚八点合唱接龙");
        share.findViewById(R.id.topRightLayout).performClick();
        StartApp.settle();
        assertTrue(share.isFinishing());
        // The new post must be the first item of the family feed, read back through the API.
        assertEquals("今晚八点合唱接龙", new FamilyApi().getShareFeed("100001", "20001", 1, 20, "0").get(0).getLabel());
    }

    @Test
    public void joiningAnOpenFamilyMakesAMemberAndSaysSo() throws Exception {
        String user = newUser("Sallow");
        UserSession.getInstance().setActiveUser(user);
        Activity page = open(com.app.hero.ui.family.FamilyInfoActivity.class, new Intent().putExtra("familyId", "20002"));
        // For a non-member of the open family 20002, the sign-in control joins at once; the toast
        // text ends in a newline.
        page.findViewById(R.id.signLayout).performClick();
        StartApp.settle();
        assertEquals("加入成功，你已是家族成员\n", PeopleJobsTest.toast());
        // No withdraw-request label shows, which means the join did not leave a pending request.
        assertTrue(StartApp.describe(page), !StartApp.describe(page).contains("撤回申请"));
        assertEquals(3, role("20002", user));
    }

    /** The figure list once its loading bar has run out and the overlay's delayed hide has run. */
    private static Activity openFigures() throws Exception {
        Activity show = open(com.app.hero.ui.me.MyFigureShowActivity.class, new Intent());
        // 300 ms of main-looper time, enough for the overlay's delayed hide.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return show;
    }

    /** The draw page from its intent, its window laid out before the draw info arrives, as on a device. */
    static Activity openDrawPage(Intent next) throws Exception {
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.me.MyFigureDrawActivity> controller =
                Robolectric.buildActivity(com.app.hero.ui.me.MyFigureDrawActivity.class, next).create();
        View window = controller.get().getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Activity draw = controller.start().postCreate(null).resume().visible().get();
        StartApp.settle();
        return draw;
    }

    @Test
    public void theDrawPageOpensFromTheFigureListAndADrawAsksForDiamonds() throws Exception {
        UserSession.getInstance().setActiveUser("100002");
        Activity show = openFigures();
        show.findViewById(R.id.figure_draw_lottery).performClick();
        Intent next = Shadows.shadowOf(show).getNextStartedActivity();
        assertEquals(com.app.hero.ui.me.MyFigureDrawActivity.class.getName(), next.getComponent().getClassName());

        Activity draw = openDrawPage(next);
        // The recharge panel starts hidden; a single draw by 100002 must bring it up, which means
        // the draw asked for diamonds.
        assertEquals(View.GONE, draw.findViewById(R.id.rechargeLayout).getVisibility());
        draw.findViewById(R.id.oneDrawBtn).performClick();
        StartApp.settle();
        assertEquals(StartApp.describe(draw), View.VISIBLE, draw.findViewById(R.id.rechargeLayout).getVisibility());
    }

    @Test
    public void theFreeDrawCountdownRunsAgainAfterReachingZero() throws Exception {
        UserSession.getInstance().setActiveUser("100002");
        Activity show = openFigures();
        show.findViewById(R.id.figure_draw_lottery).performClick();
        com.app.hero.ui.me.MyFigureDrawActivity draw =
                (com.app.hero.ui.me.MyFigureDrawActivity) openDrawPage(Shadows.shadowOf(show).getNextStartedActivity());
        TextView time = draw.findViewById(R.id.freeDrawTimeTv);
        // A countdown of 0 must keep showing zero after a real 1.5 s wait, not go negative or stop
        // showing.
        draw.showFreeDrawCountdown(0);
        Thread.sleep(1500);
        StartApp.settle();
        assertEquals("00:00:00后免费", time.getText().toString());

        // Restarted at 5 s and checked after a real 2.5 s. The pattern accepts 01 to 05, so the
        // test allows for how many ticks have run, but the clock must still be running.
        draw.showFreeDrawCountdown(5);
        Thread.sleep(2500);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:00:0[1-5]后免费"));
    }

    @Test
    public void theFigureListShowsAfterItsLoadingOverlay() throws Exception {
        UserSession.getInstance().setActiveUser("100001");
        Activity show = openFigures();
        // With the overlay gone, seeded user 100001's list shows its tip text and four figure
        // cells.
        assertEquals(View.GONE, show.findViewById(R.id.figure_loading_layout).getVisibility());
        assertTrue(StartApp.describe(show).contains("@id/tipTv \"日常街拍\""));
        assertEquals(4, ((android.widget.GridView) show.findViewById(R.id.gridView)).getAdapter().getCount());
    }
}
