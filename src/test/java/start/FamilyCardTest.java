/*
 * Opens family and status screens under Robolectric against the stub server. The tests check
 * family 20001's top menu rows for a member and for an outsider, and the QR card the menu opens.
 * They also check the status page's default circle, its empty state and the recommend tab's next
 * page, and a one-time figure draw paid in diamonds. openTopMenu sets the active user before
 * opening the page, so who the user is decides which menu rows appear. Each test reads its results
 * from the latest dialog or from the started intent, builds the next activity from that intent,
 * and settles after each action that loads data.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.chorus.download.UserSession;

/**
 * The family page's top menu, filled from the server's rows, and the family QR card it opens,
 * drawn on the device from the family's share address; the status page's default tab and the
 * recommend tab's next page; a figure draw paid in diamonds; against stubs/server.
 */
@RunWith(AppTestRunner.class)
public class FamilyCardTest {

    /** Opens family 20001's page as the user and its top menu, once the menu's rows have come. */
    private static Activity openTopMenu(String userId) throws Exception {
        // Membership follows the active user: 100003 gets the exit row, 100002 gets report
        // instead.
        UserSession.getInstance().setActiveUser(userId);
        Activity page = FamilyScreensTest.open(com.app.hero.ui.family.FamilyInfoActivity.class,
                new Intent().putExtra("familyId", "20001"));
        page.findViewById(R.id.topRightBtn).performClick();
        StartApp.settle();
        return page;
    }

    /**
     * Walks the view tree depth-first, parent before children, and collects the text of each shown
     * TextView followed by a newline. For example, the member's menu yields "二维码名片\n分享家族\n退出家族\n",
     * so one contains check proves these three rows are present and in that order.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown drops views that are hidden or sit under a hidden parent.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // For a non-ViewGroup the loop condition fails at once, ending the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void aMemberOpensTheFamilyQrCardFromTheTopMenu() throws Exception {
        Activity page = openTopMenu("100003");
        Dialog menu = ShadowDialog.getLatestDialog();
        String rows = texts(menu.getWindow().getDecorView());
        assertTrue(rows, rows.contains("二维码名片\n分享家族\n退出家族"));

        menu.findViewById(R.id.new_family_dialog_qr_code).performClick();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        // The QR card is built from the intent the family page started, then settled so the QR
        // image can be drawn.
        Activity card = Robolectric.buildActivity(com.app.hero.ui.family.QRCodeActivity.class, next).setup().get();
        StartApp.settle();
        assertNotNull(((ImageView) card.findViewById(R.id.QrCode_iv)).getDrawable());
        // The card shows the family name joined with its level.
        assertEquals("枫林歌会 Lv.2", ((TextView) card.findViewById(R.id.familyNameAndLv_tv)).getText().toString());
    }

    @Test
    public void someoneOutsideTheFamilyGetsReportInsteadOfExit() throws Exception {
        Activity page = openTopMenu("100002");
        Dialog menu = ShadowDialog.getLatestDialog();
        String rows = texts(menu.getWindow().getDecorView());
        // An outsider's menu has no exit row at all, and report is offered instead.
        assertNull(menu.findViewById(R.id.new_family_dialog_exit));
        assertTrue(rows, rows.contains("举报"));
    }

    @Test
    public void myStatusOpensOnTheCircleOfTheUserAndWhomTheyFollow() throws Exception {
        UserSession.getInstance().setActiveUser("100001");
        Activity mine = FamilyScreensTest.open(com.app.hero.ui.talentspace.MyStatusActivity.class, new Intent());
        String screen = StartApp.describe(mine);
        // StartApp.describe quotes each text, so the quotes here match whole texts only.
        assertTrue(screen, screen.contains("\"Birch唱了《月光渡口》\""));
        assertTrue(screen, screen.contains("\"Maple唱了《夜航船》\""));
        // a followed user's post shows its poster, whose name opens their space
        assertTrue(screen, screen.contains("\"Birch\"") && !screen.contains("\"100001\""));
        PeopleJobsTest.click(mine.getWindow().getDecorView(), "Birch");
        // Clicking the name starts their space with userId 100003.
        assertEquals("100003", Shadows.shadowOf(mine).getNextStartedActivity().getStringExtra("userId"));

        server.Users.User user = server.Users.create();
        UserSession.getInstance().setActiveUser(user.id);
        Activity empty = FamilyScreensTest.open(com.app.hero.ui.talentspace.MyStatusActivity.class, new Intent());
        // A fresh user has no statuses, so the page shows the errorTipView message.
        assertTrue(StartApp.describe(empty), StartApp.describe(empty).contains("@id/errorTipView \"分享您的录音作品可增加关注度哦！\""));
    }

    @Test
    public void theRecommendTabLoadsItsNextPageAtTheEnd() throws Exception {
        server.Users.User user = server.Users.create();
        // 25 shares give the recommend tab more rows than it shows at first, which the final
        // assertion depends on.
        for (int i = 0; i < 25; i++) {
            app.api.ServerApi.getInstance().addShare(user.id, "71002", "第" + i + "遍");
        }
        UserSession.getInstance().setActiveUser(user.id);
        Activity mine = FamilyScreensTest.open(com.app.hero.ui.talentspace.MyStatusActivity.class, new Intent());
        mine.findViewById(R.id.rl_recom).performClick();
        StartApp.settle();
        android.widget.ListView rows = mine.findViewById(R.id.status_listview);
        int shown = rows.getAdapter().getCount();
        // Selecting the second-to-last row and idling a second brings the list to its end.
        rows.setSelection(shown - 2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((android.widget.AbsListView.OnScrollListener) mine).onScrollStateChanged(rows, 0);
        StartApp.settle();
        assertTrue(shown + " rows", rows.getAdapter().getCount() > shown);
    }

    @Test
    public void aDrawPaidWithDiamondsShowsTheFigureScrapItGave() throws Exception {
        server.Users.User user = server.Users.create();
        // The user starts with 150 diamonds.
        server.PayService.setBalance(user.id, 150, 0);
        UserSession.getInstance().setActiveUser(user.id);
        Activity show = FamilyScreensTest.open(com.app.hero.ui.me.MyFigureShowActivity.class, new Intent());
        // Idling 300 ms lets the figure page finish loading before its draw button is clicked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        show.findViewById(R.id.figure_draw_lottery).performClick();
        Intent next = Shadows.shadowOf(show).getNextStartedActivity();
        Activity draw = FamilyScreensFollowupTest.openDrawPage(next);

        draw.findViewById(R.id.oneDrawBtn).performClick();
        StartApp.settle();
        // One draw takes the balance from 150 to 50.
        assertEquals(50, server.PayService.diamonds(user.id));
        assertEquals(View.VISIBLE, draw.findViewById(R.id.resultOneLayout).getVisibility());
        String name = ((TextView) draw.findViewById(R.id.resultIntroTv)).getText().toString();
        String scrap = ((TextView) draw.findViewById(R.id.scrapNameTv)).getText().toString();
        assertTrue(name, java.util.List.of("清风发型", "星光长裙", "学院外套", "月牙耳坠", "帆布球鞋", "雪夜围巾").contains(name));
        // The scrap name starts with one of four category words followed by at least one non-space
        // character.
        assertTrue(scrap, scrap.matches("(发型|服装|饰品|鞋子)\\S+"));

        // With 50 diamonds left, a second draw shows the recharge layout instead and leaves the
        // balance unchanged.
        draw.findViewById(R.id.oneDrawBtn).performClick();
        StartApp.settle();
        assertEquals(View.VISIBLE, draw.findViewById(R.id.rechargeLayout).getVisibility());
        assertEquals(50, server.PayService.diamonds(user.id));
    }
}
