/*
 * Runs the payment, purchase record, coin exchange and slow-response logging jobs against the
 * local server, and checks both what the screens show and what the server records in its order,
 * balance and log tables. Screens are opened through StartApp and driven by calling their handlers
 * directly; StartApp.settle lets posted work finish before dialogs or started activities are read.
 * dialogText walks the newest dialog and gathers the text of every TextView, shown or not, so an
 * assertion can look for a resource string anywhere in it.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import app.api.AccountApi;
import app.api.LiveApiClient;
import app.chorus.download.UserSession;
import app.model.AppItem;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.HttpLowIntervalMonitor;
import app.network.HttpResponseDatabase;
import app.network.UrlConfig;
import app.parser.AppListXmlHandler;
import app.parser.OrderXmlHandler;
import app.payment.PaymentManager2;
import order.PayOrder;
import server.PayService;
import storage.OrderStore;

/**
 * The pay jobs against the pay stand-in of stubs/server. Replies that the app reads with
 * android.util.Xml (the order poll, the recommended apps) need native Expat, which Robolectric does
 * not have; those replies are read here with the app's own SAX handlers on the JVM's parser.
 */
@RunWith(AppTestRunner.class)
public class PayJobsTest {
    /**
     * Made active before each test; the balance checks read this user's diamonds.
     */
    private static final String USER = "100001";

    @Before
    public void signIn() {
        UserSession.getInstance().setActiveUser(USER);
    }

    @Test
    public void buyingDiamondsInTheStoreShowsTheStoreUnavailable() throws Exception {
        // The order string goes straight to the web view controller's order handler. The store
        // purchase is not available here, so the unavailable message appears and the diamond
        // balance stays 0.
        Activity page = StartApp.launch("com.app.hero.ui.VipSetupActivity", "");
        new com.app.hero.ui.webview.WebViewController(page).handleOrders("http://google_pay_diamond|600|kuro_d600", null);
        StartApp.settle();
        assertTrue(dialogText().contains(string(com.app.hero.ui.R.string.google_pay_unable)));
        assertEquals(0, new LiveApiClient().getDiamond(USER));
    }

    @Test
    public void aWebPaymentOrderStaysUnpaid() throws Exception {
        Activity page = StartApp.launch("com.app.hero.ui.VipSetupActivity", "");
        // A web payment starts a pay page whose URL carries the orderId query parameter. The
        // server lists that order as unpaid, and fetching the page returns the unpaid text.
        PaymentManager2.getInstance().payDiamond(page, "1025|600|wx", 600, null);
        StartApp.settle();
        Intent payPage = shadowOf(page).getNextStartedActivity();
        assertNotNull(payPage);
        String orderNo = payPage.getData().getQueryParameter("orderId");
        assertTrue(PayService.orders().get(orderNo).startsWith("unpaid"));
        assertTrue(new HttpClientUtil().sendGetForString(payPage.getDataString()).contains("未支付"));

        // Polling the result for that order gives code 2 through the SAX handler, and no diamonds
        // are credited.
        String poll = new HttpClientUtil().sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_RESULT),
                ("orderId=" + orderNo + "&bargainorId=10000011").getBytes());
        assertEquals(2, sax(poll, new OrderXmlHandler()).getResult().getCode());
        assertEquals(0, new LiveApiClient().getDiamond(USER));
    }

    @Test
    public void buyingDiamondsSignedOutAsksToSignIn() throws Exception {
        Activity page = StartApp.launch("com.app.hero.ui.VipSetupActivity", "");
        // The order count is taken before the request, so the check after the sign-in prompt shows
        // that no order was created.
        int orders = PayService.orders().size();
        new com.app.hero.ui.webview.WebViewController(page).handleOrders("http://go_buy_diamond|1|6|wx|0|0", null);
        StartApp.settle();
        assertTrue(dialogText().contains(string(com.app.hero.ui.R.string.no_login_kuro_ok)));
        assertEquals(orders, PayService.orders().size());
    }

    @Test
    public void noPurchaseRecordsShowsTheEmptyText() throws Exception {
        // The active user is switched to 100003 before the screen opens, so the records list loads
        // empty and shows only the empty text.
        UserSession.getInstance().setActiveUser("100003");
        Activity records = StartApp.launch("com.app.hero.ui.PurchaseRecordActivity", "");
        assertTrue(StartApp.describe(records).contains(string(com.app.hero.ui.R.string.purchase_no_record)));
    }

    @Test
    public void aPurchaseRecordCheckedAgainIsNotCredited() throws Exception {
        // One record is saved locally with its checked flag false (the last argument), so the list
        // opens with exactly one row.
        new OrderStore().save(new PayOrder("kuro_d600", "GPA.0001", "kuro_d600", "600钻石", "2026-12-15", 0L, "token", false));
        Activity records = StartApp.launch("com.app.hero.ui.PurchaseRecordActivity", "");
        ListView list = records.findViewById(com.app.hero.ui.R.id.lvContent);
        assertEquals(1, list.getAdapter().getCount());

        ((com.app.hero.ui.PurchaseRecordActivity) records).onCheckRecord(0);
        // After row 0 is checked again, the failure message shows and the stored record stays
        // unchecked.
        StartApp.settle();
        assertTrue(dialogText().contains(string(com.app.hero.ui.R.string.check_again_fail)));
        assertFalse(new OrderStore().queryRecords(USER).get(0).isChecked());
    }

    @Test
    public void vipSettingsShowForAUserWhoIsNotVip() throws Exception {
        Activity vip = StartApp.launch("com.app.hero.ui.VipSetupActivity", "");
        assertTrue(StartApp.describe(vip).contains("VIP隐私设置"));
        // The account call answers status 0, matching the non-VIP user the settings screen was
        // shown for.
        assertEquals(0, new AccountApi().getVipStatus());
    }

    @Test
    public void recommendedAppsFreeAndPaid() throws Exception {
        HttpClientUtil http = new HttpClientUtil();
        // Both lists are posted with a four-byte zero body and read by the same handler: 3 free
        // apps and 2 paid ones.
        ArrayList<AppItem> free = sax(http.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.RECOMMEND_APP_NO_FEE), new byte[4]),
                new AppListXmlHandler()).getAppList();
        ArrayList<AppItem> paid = sax(http.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.RECOMMEND_APP_FEE), new byte[4]),
                new AppListXmlHandler()).getAppList();
        assertEquals(3, free.size());
        assertEquals(2, paid.size());
        assertTrue(paid.get(0).getDownloadUrl().endsWith("studio-pro.apk"));
    }

    @Test
    public void diamondsBuyCoinsOnlyAsFarAsTheBalanceGoes() throws Exception {
        UserSession.getInstance().setActiveUser("100002");
        LiveApiClient api = new LiveApiClient();
        // The first exchange of 3 diamonds for 30 coins fails with code 2 at 100002's starting
        // balance. After setting 5 diamonds and 0 coins it succeeds, leaving 5 − 3 = 2 diamonds
        // and 30 coins. A third try fails again because 2 is below 3.
        assertEquals(2, api.exchangeGold(3, 30).code);
        PayService.setBalance("100002", 5, 0);
        assertEquals(0, api.exchangeGold(3, 30).code);
        assertEquals(2, PayService.diamonds("100002"));
        assertEquals(30, PayService.coins("100002"));
        assertEquals(2, api.exchangeGold(3, 30).code);
    }

    @Test
    public void slowResponseLogIsStoredAndTheUploaderClearsIt() throws Exception {
        HttpResponseDatabase table = new HttpResponseDatabase();
        // One slow entry: 3.0 seconds for the song list URL, with status 200.
        table.insertEntry("http://main.alpha.example/api/GetSongList", 3.0, 200);
        // The monitor is a singleton. Clearing its static instance field makes getInstance build a
        // fresh one, and in this test that fresh monitor is what sends the stored entries.
        java.lang.reflect.Field instance = HttpLowIntervalMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HttpLowIntervalMonitor.Companion.getInstance();
        // Waits up to 10 seconds for the upload to reach the server. The extra 300 ms gives the
        // monitor time to empty its table after the upload is logged.
        long end = System.currentTimeMillis() + 10000;
        while (PayService.logs("/api/UploadAccessLogurl").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        // The uploaded line is tab-separated: the 3, the URL, then the 200 status.
        assertTrue(PayService.logs("/api/UploadAccessLogurl").contains("3\thttp://main.alpha.example/api/GetSongList\t200"));
        assertEquals(0, table.queryEntries().size());
    }

    @Test
    public void payInfoGoesOverHttpsAndStillReachesTheServer() {
        String url = UrlConfig.getInstance().payInfoUrl;
        // The pay info URL must use https, yet normalizeUrl must still map it onto the local
        // server base with the GetPayInfo path.
        assertTrue(url, url.startsWith("https://"));
        assertEquals(server.Server.base() + "/PaySdk/interface/GetPayInfo", HttpClientUtil.normalizeUrl(url));
    }

    @Test
    public void aStorePageLoadsNoPlainHttpScriptsIntoAnHttpsPage() throws Exception {
        Activity page = StartApp.launch("com.app.hero.ui.VipSetupActivity", "");
        android.webkit.WebView web = new android.webkit.WebView(page);
        // Building the controller for a page on the shop URL must leave the web view in
        // compatibility mixed-content mode.
        new com.app.hero.ui.webview.WebViewController(page, web, UrlConfig.getShopUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    /**
     * Returns the same handler it was given, so a caller can parse and read the handler's result
     * in one expression.
     */
    private static <H extends DefaultHandler> H sax(String xml, H handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler;
    }

    /**
     * Resolves a resource string through the test application, for comparing against dialog text.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fails at once when no dialog has been shown. Otherwise it returns one line per TextView,
     * hidden views included.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * A depth-first walk that appends a TextView's text before descending into the children of a
     * ViewGroup.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
