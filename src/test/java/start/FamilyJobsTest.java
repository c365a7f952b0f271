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
 * The family jobs of part S6 against stubs/server: the family lists, sign-in and notice from their screens,
 * and through FamilyApi the message setup and a song shared to the family, which no screen reaches.
 */
@RunWith(AppTestRunner.class)
public class FamilyJobsTest {

    /** A fresh account, so that each test starts outside every family. */
    private static String newUser(String nickname) {
        server.Users.User user = server.Users.create();
        user.nickname = nickname;
        return user.id;
    }

    @Test
    public void familyListsShowTheFamiliesAndTheUsersOwnFamily() throws Exception {
        UserSession.getInstance().setActiveUser("100001");
        Activity top = StartApp.launch("com.app.hero.ui.family.FamilyAllActivity", "");
        String screen = StartApp.describe(top);
        assertTrue(screen, screen.contains("@id/userNameView \"枫林歌会\""));
        assertTrue(rows(top).toString(), rows(top).toString().contains("海风电音站"));

        top.findViewById(R.id.rankBangLayout).performClick();
        StartApp.settle();
        assertTrue(rows(top).toString(), rows(top).get(0).contains("夜色民谣社"));
        top.findViewById(R.id.recommandBangLayout).performClick();
        StartApp.settle();
        String recommended = rows(top).toString();
        assertTrue(recommended, recommended.contains("晨光合唱团") && !recommended.contains("枫林歌会"));
    }

    /** The texts of each row the family list shows. */
    private static ArrayList<String> rows(Activity top) {
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = top.findViewById(R.id.listView);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (android.widget.TextView text : SongJobsTest.texts(list.getAdapter().getView(i, null, list.getWrappedList()), "")) {
                row.append(text.getText()).append('|');
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** A family of the owner's own, made with the diamonds its creation takes. */
    static String createFamily(String owner) throws Exception {
        server.PayService.setBalance(owner, 1000, 0);
        return ((FamilyDetail) new FamilyApi().createFamilyMode2(owner)).getFamilyId();
    }

    @Test
    public void aMemberSignsInOnceADayOnTheFamilyPage() throws Exception {
        String member = newUser("Birchling");
        new FamilyApi().joinFamily("20003", member);
        UserSession.getInstance().setActiveUser(member);
        Activity page = FamilyScreensTest.open(com.app.hero.ui.family.FamilyInfoActivity.class,
                new android.content.Intent().putExtra("familyId", "20003"));
        page.findViewById(R.id.signLayout).performClick();
        StartApp.settle();
        android.view.View decor = page.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        decor.draw(canvas);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        decor.draw(canvas);
        StartApp.settle();
        // the family's oil, none seeded, plus the sign-in's 10, shown as 0 cans and 10; level 3 of the score's 500 points each
        assertEquals("0|10|Lv.3", text(page, R.id.oilCanCountView) + "|" + text(page, R.id.oilCountView) + "|" + text(page, R.id.familyLvCountView));
        assertTrue(text(page, R.id.signTextView), text(page, R.id.signTextView).matches("\\d+(:\\d\\d)+"));
        page.findViewById(R.id.signLayout).performClick();
        StartApp.settle();
        assertEquals("", PeopleJobsTest.toast());
        assertEquals(10, new FamilyApi().getFamilyInfo("20003", member).getOilCount());
        page = FamilyScreensTest.open(com.app.hero.ui.family.FamilyInfoActivity.class, new android.content.Intent().putExtra("familyId", "20003"));
        assertTrue(text(page, R.id.signTextView), text(page, R.id.signTextView).matches("\\d+(:\\d\\d)+"));
        assertEquals("0|10", text(page, R.id.oilCanCountView) + "|" + text(page, R.id.oilCountView));
    }

    private static String text(Activity page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnerChangesTheNoticeOnTheSetupPage() throws Exception {
        String owner = newUser("Sprucel");
        UserSession.getInstance().setActiveUser(owner);
        FamilyApi api = new FamilyApi();
        String familyId = createFamily(owner);
        Activity setup = FamilyScreensTest.openSetup(familyId);
        android.widget.EditText name = PeopleJobsTest.findFirst(setup.getWindow().getDecorView(), android.widget.EditText.class);
        android.view.ViewGroup form = (android.view.ViewGroup) name.getParent();
        ((android.widget.EditText) form.getChildAt(form.indexOfChild(name) + 2)).setText("周六晚八点练歌");
        PeopleJobsTest.click(setup.getWindow().getDecorView(), "保存");
        StartApp.settle();
        assertEquals("周六晚八点练歌", api.getFamilyInfo(familyId, owner).getNotice());
    }

    @Test
    public void messageSetupIsKeptForMembersOnly() throws Exception {
        FamilyApi api = new FamilyApi();

        assertEquals("0", api.setFamilyMsgSetup("100003", "20001", 0, 1));
        assertEquals("你不是该家族成员", api.setFamilyMsgSetup("100002", "20001", 1, 1));
    }

    @Test
    public void aSongIsSharedToTheUsersFamily() throws Exception {
        FamilyApi api = new FamilyApi();

        assertEquals(0, api.shareSongToFamily("100003", "71001", "20001", "一起听 & 唱").code);
        assertEquals("小城故事", api.getShareFeed("100003", "20001", 1, 20, "0").get(0).getArtist());
        assertEquals("你还不是该家族成员", api.shareSongToFamily("100002", "71001", "20001", "听听").message);
    }
}
