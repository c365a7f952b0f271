/*
 * Robolectric tests of the app's start and of screens reached behind the launcher's signature
 * check, each opened through StartApp.launch or another test class's helper. The launcher test
 * expects the refusal dialog and no further activity. The others launch a screen by class name and
 * check its views, stored preferences, the config taken from the local server, or the activity a
 * button starts.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start as Android makes it: the manifest's HeroApplication, then the launcher. This build is
 * not signed with the app's key, so the launcher shows the signature refusal and goes no further;
 * the screens behind the check are opened directly.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherStopsAtTheSignatureCheck() throws Exception {
        // A blank name launches the manifest's launcher and follows whatever it starts. Here
        // nothing is started, so the launcher stays on top.
        Activity top = StartApp.launch("", "");

        assertEquals("com.app.hero.ui.MainActivity", top.getClass().getName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("\t非正规渠道下载的App，无权限使用", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void homeOpensOnTheRoomListTabs() throws Exception {
        Activity top = StartApp.launch("com.app.hero.ui.HomeActivity", "");

        assertEquals("com.app.hero.ui.HomeActivity", top.getClass().getName());
        String screen = StartApp.describe(top);
        // Each tab must appear in StartApp.describe's output as a shown view with id
        // tab_item_textview and exactly that text.
        for (String tab : new String[] {"推荐", "公共", "收藏", "足迹", "包厢"}) {
            assertTrue(screen, screen.contains("@id/tab_item_textview \"" + tab + "\""));
        }
        // signed out, the foreground account check passes: no prompt that an account is gone
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown at all, or when the latest one lacks the account-gone
        // text.
        assertTrue(shown == null || SongJobsTest.texts(shown.getWindow().getDecorView(), "该帐号已不存在，请重新登录").isEmpty());
    }

    @Test
    public void startBehindTheCheckTakesTheServersConfig() throws Exception {
        StartApp.launch("com.app.hero.ui.HomeActivity", "");

        // The app's background-music URL must equal the server's config value, which shows the
        // config was fetched and applied during launch.
        assertEquals(server.CoreService.config("url.bgMusic"), app.network.UrlConfig.getInstance().bgMusicUrl);
        // the host lists it hands out: where the config is fetched, and one address per service
        assertEquals("http://main.alpha.example", app.network.BaseUrlPool.getInstance().getCurrent());
        assertEquals("http://go.beta.example", app.network.ApiUrlCache.getInstance().getUrl(app.network.HostUrl.URL_GO_TEST));
    }

    @Test
    public void playerSetupStoresTheLoopPlaySwitch() throws Exception {
        Activity top = StartApp.launch("com.app.hero.ui.PlayerSetupActivity", "");
        View loopSwitch = top.findViewById(com.app.hero.ui.R.id.cirlce_play_textBtn);

        // Each click toggles the stored value, read with default 0. The first click must give 1
        // and the second must bring it back to 0.
        loopSwitch.performClick();
        assertEquals(1, app.util.Prefs.getInt("KURO_OK_CIRCLE_PLAY", 0));
        loopSwitch.performClick();
        assertEquals(0, app.util.Prefs.getInt("KURO_OK_CIRCLE_PLAY", 0));
    }

    @Test
    public void liveRoomOpensWithItsBottomBar() throws Exception {
        // Opens the room through LiveJobsTest's helper with these arguments. The controller is
        // kept so the page can be torn down at the end.
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.page.live.LiveActivity> room = LiveJobsTest.openRoom("100002", 101);
        Activity top = room.get();

        String screen = StartApp.describe(top);
        for (String button : new String[] {"chatButton \"Chat\"", "singButton \"Sing\"", "giftButton \"Gift\""}) {
            assertTrue(screen, screen.contains("@id/" + button));
        }
        room.pause().stop().destroy(); // a room page left open would take part in later classes' rooms
        StartApp.settle();
    }

    @Test
    public void roomPageExitButtonLeavesTheRoom() throws Exception {
        Activity top = StartApp.launch("com.app.hero.ui.live.LiveMainActivity", "");

        top.findViewById(com.app.hero.ui.R.id.ivExit).performClick();
        // One idle of the main looper is enough for the exit click to finish the activity; no
        // server answer is waited for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(top.isFinishing());
    }

    @Test
    public void homeBottomBarSwitchesPages() throws Exception {
        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        android.view.ViewGroup bar = home.findViewById(com.app.hero.ui.R.id.bottomBar);

        // The fifth child shows the Me page inside the same activity, while the fourth starts
        // MyStatusActivity instead of switching pages.
        bar.getChildAt(4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(StartApp.describe(home).contains("@id/svMe"));
        bar.getChildAt(3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("com.app.hero.ui.talentspace.MyStatusActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
