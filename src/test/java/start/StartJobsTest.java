/*
 * Robolectric tests of jobs started from single screens: settings, network optimisation, sharing
 * and reporting a work from the player, a privacy switch, push clicks, clipboard share codes, chat
 * messages, the connection test and crash reports. Each test runs as user 100001 unless it
 * switches. It opens its screen through StartApp.launch or another test class's helper, acts on
 * views directly, then waits with settleUntil because several answers need more than one settle.
 * Results are checked on screen, in toasts and dialogs, or in what the local server recorded, read
 * through server.CoreService or, for share counts, by reflection.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chorus.download.UserSession;
import com.app.hero.ui.R;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import server.CoreService;

/** The start, settings, share, report, push and message jobs, each from its screen. */
@RunWith(AppTestRunner.class)
public class StartJobsTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Set before each test, so every launch below runs as this user unless a test switches it.
        UserSession.getInstance().setActiveUser("100001");
    }

    /** Runs the app until the condition holds (at most about 15 seconds). */
    private static void settleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // The condition is checked before every round, so one already true returns at once. A
        // condition never met leaves the failure to the caller's assertion, not to this loop.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            StartApp.settle();
            Thread.sleep(100);
        }
    }

    /** Clicks the entry of the dialog on top that shows this text (the text or the row holding it). */
    private static void choose(String text) throws Exception {
        // Takes the first matching text in the latest dialog. If the label has no click handling,
        // performClick returns false and the click goes to its parent row.
        TextView label = SongJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).get(0);
        if (!label.performClick()) {
            ((View) label.getParent()).performClick();
        }
        StartApp.settle();
    }

    @Test
    public void setupOffersYoungstersModeAsTheServersConfigSays() throws Exception {
        // Launching by class name goes past the signature check, as StartApp.launch does for any
        // non-blank activity.
        Activity setup = StartApp.launch("com.app.hero.ui.SetupActivity", "");
        View row = setup.findViewById(R.id.youngsters_layout);

        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals("com.app.hero.ui.youngsters.YoungstersSetActivity",
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkOptimizationOnSetupChoosesOneHost() throws Exception {
        app.speedtest.NetworkOptimizer2.lastOptimizeTime = 0;
        Activity setup = StartApp.launch("com.app.hero.ui.SetupActivity", "");
        // The host result list on the server is shared across tests, so only entries added after
        // this size are counted.
        int before = CoreService.hostResults().size();

        setup.findViewById(R.id.konline_net_yh).performClick();
        settleUntil(() -> "K歌房网络优化完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("K歌房网络优化完成", ShadowToast.getTextOfLatestToast());
        int chosen = 0;
        for (java.util.Map<String, String> result : CoreService.hostResults().subList(before, CoreService.hostResults().size())) {
            // A result counts when both type and fastest are "1". Exactly one such entry must come
            // from this optimisation.
            chosen += "1".equals(result.get("type")) && "1".equals(result.get("fastest")) ? 1 : 0;
        }
        assertEquals(1, chosen);
    }

    @Test
    public void aWorkSharedFromThePlayerPassesTheShareCount() throws Exception {
        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        OnlinePlayerActivity player = SongScreensTest.player(home, "7002");
        // Read before the share, so the test needs only a rise of one, whatever earlier tests left
        // in the server's counter.
        int before = shares("7002");

        player.findViewById(R.id.moreBtn).performClick();
        StartApp.settle();
        choose("分享");
        choose("WeChat");
        // Waits until the latest dialog shows the not-installed text. By then the server's share
        // count must be one higher than before.
        settleUntil(() -> !SongJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WeChat is not installed").isEmpty());
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing() && !SongJobsTest.texts(next.getWindow().getDecorView(), "WeChat is not installed").isEmpty());
        assertEquals(before + 1, shares("7002"));
    }

    /** How many shares of the target the server has counted. */
    @SuppressWarnings("unchecked")
    private static int shares(String target) throws Exception {
        // SHARE_COUNTS is a private static map keyed by target id. A target never shared gives 0
        // through getOrDefault.
        java.lang.reflect.Field counts = Class.forName("server.FamilyFeed").getDeclaredField("SHARE_COUNTS");
        counts.setAccessible(true);
        return ((java.util.Map<String, Integer>) counts.get(null)).getOrDefault(target, 0);
    }

    @Test
    public void aWorkReportedFromThePlayerIsSent() throws Exception {
        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        OnlinePlayerActivity player = SongScreensTest.player(home, "7002");

        player.findViewById(R.id.moreBtn).performClick();
        StartApp.settle();
        choose("举报");
        choose("Spam or advertising");
        // The report screen is built from the intent the player started, so it receives the
        // player's extras.
        Activity report = SongJobsTest.open(com.app.hero.ui.talentspace.ReportInputActivity.class,
                shadowOf(player).getNextStartedActivity());
        report.findViewById(R.id.send_Btn).performClick();
        // The report counts as sent once the screen finishes itself after the send button.
        settleUntil(report::isFinishing);
        assertTrue(report.isFinishing());
    }

    @Test
    public void aPrivacySwitchStaysAsSetWhenThePageIsOpenedAgain() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        Activity privacy = SongJobsTest.open(com.app.hero.ui.SetupPrivacyActivity.class);
        // The starting state is read rather than assumed, so the test holds whichever way the
        // switch was left.
        boolean shown = privacy.findViewById(R.id.showVIPBtn).isSelected();

        privacy.findViewById(R.id.showVIPBtn).performClick();
        settleUntil(() -> privacy.findViewById(R.id.showVIPBtn).isSelected() != shown);
        // The first page is finished and a new instance opened, so the state shown must come from
        // what was stored, not from the old view.
        privacy.finish();
        Activity again = SongJobsTest.open(com.app.hero.ui.SetupPrivacyActivity.class);
        assertEquals(!shown, again.findViewById(R.id.showVIPBtn).isSelected());
    }

    @Test
    public void aTappedPushIsReported() throws Exception {
        // A notification-click broadcast to this package, with a push message id in its custom
        // content JSON. The last click the server records must carry the signed-in user and that
        // id.
        application.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
                .setPackage(application.getPackageName())
                .putExtra("title", "K歌达人")
                .putExtra("custom_content", "{\"pushMsgId\":\"5301\"}"));
        settleUntil(() -> !CoreService.pushClicks().isEmpty());
        String[] click = CoreService.pushClicks().get(CoreService.pushClicks().size() - 1);
        assertEquals("100001", click[0]);
        assertEquals("5301", click[1]);
    }

    @Test
    public void aShareCodeCopiedElsewhereOpensItsWorkOnReturn() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        ActivityController<com.app.hero.ui.SetupActivity> setup = Robolectric.buildActivity(com.app.hero.ui.SetupActivity.class).setup();
        // Pausing, saving state and stopping puts the setup screen in the background, as when the
        // user leaves the app.
        setup.pause().saveInstanceState(new Bundle()).stop();
        ((ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("share",
                "#K歌达人#这首歌很好听，推荐给你！" + app.network.UrlConfig.getPlayerShareUrl("7001")));
        Thread.sleep(5000);

        // Bringing the stopped screen back to the foreground must start the player for the work in
        // the copied share link.
        setup.restart().resume();
        settleUntil(() -> shadowOf(setup.get()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(setup.get()).getNextStartedActivity();
        assertEquals(OnlinePlayerActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aMessageFromAnotherUserShowsOnTheMeTab() throws Exception {
        // The message is sent as 100002 to 100001, and code 0 means the server accepted it. The
        // session is switched back before the home screen loads.
        UserSession.getInstance().switchUser("100002");
        model.ChatMessage line = new model.ChatMessage();
        line.setUserId("100002");
        line.setType(1);
        line.setContent("今晚来K歌房吗");
        assertEquals(0, app.api.ChatManager.getInstance().sendChatMsg(line, "100001").getCode());
        UserSession.getInstance().switchUser("100001");

        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        // The highest stored sequence id for 100001 stays "0" until the message has been fetched.
        settleUntil(() -> !"0".equals(new app.notify.MessageStore().getMaxSeqId("100001")));
        assertNotEquals("0", new app.notify.MessageStore().getMaxSeqId("100001"));
        ((android.view.ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        StartApp.settle();
        // The fifth bottom-bar child was clicked first. The badge is waited for because it may
        // show only after further requests are answered.
        View badge = home.findViewById(R.id.personalCenterNewTag);
        settleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void theConnectionTestRunsItsThreeRounds() throws Exception {
        Activity test = StartApp.launch("com.app.hero.ui.TestConnectionActivity", "");
        TextView log = test.findViewById(R.id.logText);

        test.findViewById(R.id.check_startBtn).performClick();
        // Waits for the third round's entry in the log. The start button must be enabled again
        // once the rounds are done.
        settleUntil(() -> log.getText().toString().contains("第3次"));
        assertTrue(log.getText().toString(), log.getText().toString().contains("第3次(第1步用时:"));
        assertTrue(test.findViewById(R.id.check_startBtn).isEnabled());
    }

    @Test
    public void aReportedExceptionReachesTheCrashServer() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");
        // Counted before the report, so any report added since is enough, not a fixed total.
        int before = CoreService.crashReports().size();

        app.obtafen.CrashHelper.getInstance().reportException(new IllegalStateException("lost the room line"));
        settleUntil(() -> CoreService.crashReports().size() > before);
        assertTrue(CoreService.crashReports().size() > before);
    }
}
