package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The figure job of the family part that no other screen test runs: a web page's figure preview (its
 * background and the figures chosen), from the page's order against the server.
 */
@RunWith(AppTestRunner.class)
public class FamilyFiguresTest {

    /** A web page on screen asks to preview the figures figureIds on the background of room roomId. */
    private static void preview(Activity page, String roomId, String figureIds) throws Exception {
        new com.app.hero.ui.webview.WebViewController(page)
                .handleOrders(order.WebOrders.get("WEB_ORDER_PREVIEW_FASHIONSHOW") + "|" + roomId + "|" + figureIds, null);
        StartApp.settle();
    }

    /** The figure preview on screen, if one is. */
    private static android.app.Dialog shownPreview() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(com.app.hero.ui.R.id.figure_magic_bg_layout) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aPagesFigurePreviewShowsAndAnUnknownBackgroundIsRefused() throws Exception {
        app.chorus.download.UserSession.getInstance().setActiveUser("100001");
        Activity page = StartApp.launch("com.app.hero.ui.me.MyFigureShowActivity", "");

        preview(page, "102", "1,2");
        assertEquals("", LiveRoomJobsTest.toasts());
        shownPreview().dismiss();

        preview(page, "2", "1");
        assertTrue(LiveRoomJobsTest.toasts(), LiveRoomJobsTest.toasts().endsWith("[预览形象秀失败]"));
        assertEquals(null, shownPreview());
    }
}
