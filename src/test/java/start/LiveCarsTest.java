/*
 * Drives the car market, car search, shared rides, the star auction, auction songs, on-mic
 * rewards, honours, family promotion oil, the room car screen, a page's room-list link and the
 * level-up alert, all against the test server. Screens are launched as a chosen user, and dialogs,
 * toasts and screens are read by walking view trees: withText and shown find one view, and collect
 * gathers its text. Server state is set directly through server.Users and server.PayService, and
 * ownCar and ownerOf read results back through RoomApi. After each test, the three seeded users'
 * balances return to zero and the message channel is disconnected.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Cars, the song auction, on-mic rewards, honours and family oil against the server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCarsTest {

    /**
     * Sets the session's current user before launching, so the screen's requests go out as that
     * user.
     */
    private static Activity open(String user, String activity, String extras) throws Exception {
        app.chorus.download.UserSession.getInstance().setCurrentUserId(user);
        return StartApp.launch(activity, extras);
    }

    /** The first view under root whose text contains text. */
    static View withText(View root, String text) {
        // Searches depth-first with root checked before its children, so an outer match wins; the
        // match is by substring, and the result is null when nothing under root matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads only the shown text of the latest dialog, one line per TextView, so hidden views never
     * satisfy a contains check; a dialog must already have been shown.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out, true);
        return out.toString();
    }

    /**
     * With shownOnly false, hidden TextViews are gathered as well; lastToast uses that so it reads
     * a toast's text whatever its views report as shown.
     */
    private static void collect(View view, StringBuilder out, boolean shownOnly) {
        if (view instanceof TextView && (view.isShown() || !shownOnly)) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, shownOnly);
            }
        }
    }

    /** Taps the last car of that name on the market screen (the market's, after the garage's). */
    private static void tapMarketCar(Activity market, String name) throws Exception {
        ListView list = market.findViewById(com.app.hero.ui.R.id.lvContent);
        // Keeps the last match across the list's children, so when both the garage row and the
        // market row name the car, the market's one is taken; the click then goes to the match's
        // grandparent.
        View last = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View match = withText(list.getChildAt(i), name);
            last = match != null ? match : last;
        }
        ((View) last.getParent().getParent()).performClick();
        StartApp.settle();
    }

    /**
     * Clicks by id within the latest dialog, then settles, so the next dialog or server result is
     * in place for the following read.
     */
    private static void clickInDialog(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        StartApp.settle();
    }

    /**
     * Scans only the first page (page 1, 20 items) of the user's car list as that user sees it;
     * null means no Badge there has the name, which is how the tests show that nothing was bought.
     */
    private static app.gift2.Badge ownCar(String user, String name) throws Exception {
        for (Object item : new app.api.RoomApi().getCarMarketList(user, user, 1, 20)) {
            if (item instanceof app.gift2.Badge && name.equals(((app.gift2.Badge) item).getCarName())) {
                return (app.gift2.Badge) item;
            }
        }
        return null;
    }

    /** A new account, so what it buys or bids leaves the seeded users as other tests find them. */
    private static String newUser(String name) {
        // The nickname is set on the server's record so that screens and auction results show it.
        server.Users.User user = server.Users.create();
        user.nickname = name;
        return user.id;
    }

    @After
    public void balancesBackToEmpty() {
        // Only the three seeded users are reset; users made by newUser keep their balances but are
        // never reused.
        for (String user : new String[] {"100001", "100002", "100003"}) {
            server.PayService.setBalance(user, 0, 0);
        }
        // This class's sandbox (native graphics) keeps its own message channel: it leaves the server's rooms with the test.
        app.chorus.download.AppSystemMessageManager.Companion.get().disconnect();
    }

    @Test
    public void buyACarWithinTheBalanceAndDriveIt() throws Exception {
        String buyer = newUser("Rowan");
        // Zero diamonds and 1000 points, as the dialog checks below read these two values.
        server.PayService.setBalance(buyer, 0, 1000);
        // The market's car user is the new buyer, so the garage it shows starts empty.
        Activity market = open(buyer, "com.app.hero.ui.live.CarMarketActivity", "INTENT_CAR_USER_ID=" + buyer);
        String shown = StartApp.describe(market);
        assertTrue(shown, shown.contains("Velvet Coach") && shown.contains("1000"));

        // too dear for 1000 points and no diamonds: the dialogs say so and nothing is bought
        tapMarketCar(market, "Velvet Coach");
        clickInDialog(com.app.hero.ui.R.id.ll_buy);
        // The first dialog mentions 500, which the next test's comment gives as Velvet Coach's
        // shortfall against 1000 points.
        assertTrue(dialogText(), dialogText().contains("500"));
        clickInDialog(com.app.hero.ui.R.id.tv_buy);
        assertTrue(dialogText(), dialogText().contains("Not enough diamonds"));
        assertEquals(null, ownCar(buyer, "Velvet Coach"));

        // bought: it takes the empty garage's place and is driven
        tapMarketCar(market, "Tin Rocket");
        clickInDialog(com.app.hero.ui.R.id.ll_buy);
        // A purchase within the balance needs no second dialog, and the new car is marked in use
        // straight away.
        assertTrue(ownCar(buyer, "Tin Rocket").isUsing());
        // The description and a PNG of the market are printed for inspection only; nothing asserts
        // on them.
        System.out.println(StartApp.describe(market));
        System.out.println("PNG: " + StartApp.writePng(market));

        // the balance went meanwhile: the server refuses what the screen still thinks it can pay
        server.PayService.setBalance(buyer, 0, 0);
        // The screen has not reloaded since the balance changed, so it still offers the buy and
        // the refusal comes from the server.
        tapMarketCar(market, "Paper Boat");
        clickInDialog(com.app.hero.ui.R.id.ll_buy);
        assertTrue(dialogText(), dialogText().contains("余额不足"));
        assertEquals(null, ownCar(buyer, "Paper Boat"));

        // park it: its mark beside it in the garage
        View rocket = withText(market.getWindow().getDecorView(), "Tin Rocket");
        ((ViewGroup) rocket.getParent().getParent().getParent()).getChildAt(1).performClick();
        // The click went to the second child of the row three levels above the Tin Rocket text,
        // which is the park mark; settling lets the server call finish before isUsing is read.
        StartApp.settle();
        assertFalse(ownCar(buyer, "Tin Rocket").isUsing());
    }

    @Test
    public void theBuyLabelOfTheReusedDialogFollowsTheCarShown() throws Exception {
        String buyer = newUser("Rowan");
        server.PayService.setBalance(buyer, 0, 1000);
        Activity market = open(buyer, "com.app.hero.ui.live.CarMarketActivity", "INTENT_CAR_USER_ID=" + buyer);
        // The exchange label is read from resources, so the check follows its current wording.
        String exchange = market.getString(com.app.hero.ui.R.string.live_room_vip_buy_car_point_exchange);
        tapMarketCar(market, "Tin Rocket");
        assertTrue(dialogText(), dialogText().contains(exchange));
        // the dialog covers the screen below its status bar, no taller than the screen
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getAttributes().height < market.getResources().getDisplayMetrics().heightPixels);
        // The height check compares the window's height attribute with the display height; closing
        // instead of buying leaves the same dialog to be reused for the next car.
        clickInDialog(com.app.hero.ui.R.id.closeLayout);
        // 1000 points are 500 short of this one and there are no diamonds: no exchange label
        tapMarketCar(market, "Velvet Coach");
        assertFalse(dialogText(), dialogText().contains(exchange));
    }

    @Test
    public void searchCarsByTypedName() throws Exception {
        Activity search = open("100001", "com.app.hero.ui.live.SearchCarActivity", "");
        android.widget.EditText key = search.findViewById(com.app.hero.ui.R.id.searchEdit);
        // The key is a lower-case fragment, so finding Cedar relies on the search ignoring case.
        key.setText("ced");
        search.findViewById(com.app.hero.ui.R.id.searchBtn).performClick();
        StartApp.settle();
        String found = StartApp.describe(search);
        assertTrue(found, found.contains("Cedar"));
        assertFalse(found, found.contains("Maple"));
        // A key that matches no one must replace the earlier results, not leave Cedar on screen.
        key.setText("nobody");
        search.findViewById(com.app.hero.ui.R.id.searchBtn).performClick();
        StartApp.settle();
        assertFalse(StartApp.describe(search), StartApp.describe(search).contains("Cedar"));
    }

    @Test
    public void rideInAnotherUsersCar() throws Exception {
        // The screen is opened only so that the session user is 100002; the calls below go
        // straight to RoomApi.
        open("100002", "com.app.hero.ui.live.SearchCarActivity", "");
        app.api.RoomApi api = new app.api.RoomApi();
        // Code 0 when 100002 rides 100001's car; code 1 when the owner asks for its own car, and
        // also for 100002-1.
        assertEquals(0, api.buyCarInfo("100002", "100001-1").getCode());
        assertEquals(1, api.buyCarInfo("100001", "100001-1").getCode());
        assertEquals(1, api.buyCarInfo("100002", "100002-1").getCode());
        // Only the accepted ride is counted, so the drive count is 1.
        app.gift2.UserInfo car = api.getUserCarInfo("100001", "100001-1");
        assertEquals(1, car.getDriveCount());
    }

    @Test
    public void auctionListsStarsAndAFundedBidTakesOne() throws Exception {
        Activity sale = open("100001", "com.app.hero.ui.live.LiveRoomSaleStarActivity", "");
        String shown = StartApp.describe(sale);
        System.out.println(shown);
        System.out.println("PNG: " + StartApp.writePng(sale));
        // As 100001, the auction page lists Cedar and Birch but not Maple.
        assertTrue(shown, shown.contains("Cedar") && shown.contains("Birch") && !shown.contains("Maple"));

        String buyer = newUser("Rowan");
        String star = newUser("Sorrel");
        // Only the buyer is funded, and the 100 passed to sendAuction is within its 500.
        server.PayService.setBalance(buyer, 0, 500);
        app.api.RoomApi api = new app.api.RoomApi();
        api.sendAuction(buyer, buyer, "Rowan", star, "Sorrel", 100, "101", 0);
        assertEquals("Rowan", ownerOf(api, star));
    }

    /**
     * Looks the star up in the actor list as 100001 sees it and returns the holder's name, or null
     * if the star is not listed.
     */
    private static String ownerOf(app.api.RoomApi api, String star) throws Exception {
        for (app.gift2.AuctionItem item : api.getActorList("100001")) {
            if (star.equals(item.getAuctionId())) {
                return item.getMasterName();
            }
        }
        return null;
    }

    @Test
    public void auctionSongsListFromTheirScreen() throws Exception {
        // The search screen sets 100001 as the session user before the song list is built directly
        // with type 1000.
        open("100001", "com.app.hero.ui.live.SearchCarActivity", "");
        Activity songs = org.robolectric.Robolectric.buildActivity(com.app.hero.ui.SongListActivity.class,
                new android.content.Intent().putExtra("type", 1000)).setup().get();
        StartApp.settle();
        String shown = StartApp.describe(songs);
        System.out.println(shown);
        assertTrue(shown, shown.contains("晚风里的灯"));
    }

    @Test
    public void onMicTasksAndAMakeUpCard() throws Exception {
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100001");
        app.chorus.download.UserSession.getInstance().setLoginState(true);
        Activity rewards = StartApp.launch("com.app.hero.ui.live.kt.KTVOnMicroRewardActivity", "");
        String shown = StartApp.describe(rewards);
        System.out.println(shown);
        System.out.println("PNG: " + StartApp.writePng(rewards));
        // The seeded rewards show progress at 3/5 before any make-up.
        assertTrue(shown, shown.contains("上麦五天") && shown.contains("3/5"));

        // a reached task's claim, with the pay secret the server issued
        View claim = withText(rewards.getWindow().getDecorView(), "领取");
        ((View) claim.getParent()).performClick();
        // The claim text's parent is the clickable row; the result dialog then confirms that the
        // task is complete.
        StartApp.settle();
        assertTrue(dialogText(), dialogText().contains("上麦一天任务完成"));

        // the week's make-up: one card, one missed day made up
        withText(rewards.getWindow().getDecorView(), "补签上麦天数").performClick();
        // The make-up dialog lists the week's days, and the Wednesday label's parent is the
        // clickable day.
        StartApp.settle();
        View wednesday = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "周三");
        ((View) wednesday.getParent()).performClick();
        StartApp.settle();
        assertTrue(dialogText(), dialogText().contains("补签成功"));
        // Dismissing the success dialog with its OK text lets the screen refresh, after which the
        // progress reads 4/5.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                rewards.getString(com.app.hero.ui.R.string.dia_ok_str)).performClick();
        StartApp.settle();
        shown = StartApp.describe(rewards);
        assertTrue(shown, shown.contains("4/5"));

        // no card left: the screen says so instead of asking the server
        withText(rewards.getWindow().getDecorView(), "补签上麦天数").performClick();
        StartApp.settle();
        assertTrue(dialogText(), dialogText().contains("补签卡已经用完了"));

        // the 补签卡 card opens the user's card page in the browse screen
        shown(rewards.getWindow().getDecorView(), com.app.hero.ui.R.id.go_complement_area).performClick();
        StartApp.settle();
        // The click starts the browse screen, and its key_url extra carries the card page for user
        // 100001.
        android.content.Intent web = org.robolectric.Shadows.shadowOf(rewards).getNextStartedActivity();
        assertEquals(com.app.hero.ui.webview.WebViewOfBrowseActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.Server.base() + "/view/make_up_card.html?a=100001", web.getStringExtra("key_url"));
    }

    /** The shown view of that id under root (each row of the reward list holds a hidden card). */
    private static View shown(View root, int id) {
        // Walks depth-first like withText, but matches by id and requires isShown, so the hidden
        // copies in the list's rows are skipped; null if no shown view has the id.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anHonourNeedsTheGiversBalance() throws Exception {
        // Opened only so that the session user is 100001; the honours go straight through
        // LiveApiClient.
        open("100001", "com.app.hero.ui.live.SearchCarActivity", "");
        app.api.LiveApiClient live = new app.api.LiveApiClient();
        model.CheckResult refused = live.giveHonor("100001", "100002", "1", "", 1, "", "", 1, "", "");
        assertEquals("余额不足", refused.message);
        // Before funding, honour 1 is refused with the server's balance message; with 400 in the
        // third balance slot, honour 1 succeeds with code 0 and honour 9 gets code 1.
        server.PayService.setBalance("100001", 0, 400);
        assertEquals(0, live.giveHonor("100001", "100002", "1", "好听", 2, "", "", 1, "", "").getErrorCode());
        assertEquals(1, live.giveHonor("100001", "100002", "9", "", 1, "", "", 1, "", "").getErrorCode());
    }

    @Test
    public void promotingTheFamilyNeedsDiamondsOrOil() throws Exception {
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100001");
        com.app.hero.ui.family.FamilyInfoActivity page = (com.app.hero.ui.family.FamilyInfoActivity) FamilyScreensTest.open(
                com.app.hero.ui.family.FamilyInfoActivity.class, new android.content.Intent().putExtra("familyId", "20001"));
        // the family's seeded 200 oil
        assertEquals("200", oil(page));
        // onItemSelected(1) opens the promotion dialog; the first promote goes with the dialog as
        // it opens, with the by-level box ticked, and is refused.
        page.onItemSelected(1);
        StartApp.settle();
        promote();
        assertTrue(lastToast(), lastToast().contains("钻石不足"));
        page.onItemSelected(1);
        StartApp.settle();
        // With the box unticked, the oil variant is used, and promoting spends 100 of the 200 oil.
        payWithOil();
        promote();
        assertTrue(lastToast(), lastToast().contains(page.getString(com.app.hero.ui.R.string.family_popularize_success)));
        assertEquals("100", oil(page));

        // promotion time spends the other 100 of the family's oil
        page.onItemSelected(1);
        StartApp.settle();
        payWithOil();
        // The neutral button takes the promotion-time path, which spends the remaining 100 oil and
        // leaves 0.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        StartApp.settle();
        assertTrue(lastToast(), lastToast().contains("推广时间修改成功"));
        assertEquals("0", oil(page));
        // With no oil left, the oil variant is now refused.
        page.onItemSelected(1);
        StartApp.settle();
        payWithOil();
        promote();
        assertTrue(lastToast(), lastToast().contains("家族油量不足"));
    }

    /** The oil the family page's oil row shows. */
    private static String oil(Activity page) {
        return ((TextView) page.findViewById(com.app.hero.ui.R.id.oilCountView)).getText().toString();
    }

    /** Unticks the promotion dialog's "by level" box, which asks again for the oil variant. */
    private static void payWithOil() throws Exception {
        // Found by its label within the latest dialog, which must be the promotion dialog.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "使用等级推广").performClick();
        StartApp.settle();
    }

    private static void promote() throws Exception {
        // Clicks the positive button of the latest alert dialog, which must be the promotion
        // dialog.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
    }

    private static String lastToast() {
        StringBuilder out = new StringBuilder();
        // Reads every TextView of the latest toast's view, hidden or not; some toast must have
        // been shown.
        collect(org.robolectric.shadows.ShadowToast.getLatestToast().getView(), out, false);
        return out.toString();
    }

    @Test
    public void roomCarScreenOpensTheCarShopPage() throws Exception {
        // Enters room 101 as 100002, so the car screen built next opens while in a room.
        LiveJobsTest.openRoom("100002", 101);
        Activity cars = org.robolectric.Robolectric.buildActivity(com.app.hero.ui.live.LiveRoomCarActivity.class).setup().get();
        StartApp.settle();
        System.out.println(StartApp.describe(cars));
        System.out.println("PNG: " + StartApp.writePng(cars));
        cars.findViewById(com.app.hero.ui.R.id.btn_sale).performClick();
        // The sale button starts the browse screen, whose key_url must end with the car market API
        // path.
        android.content.Intent page = org.robolectric.Shadows.shadowOf(cars).getNextStartedActivity();
        String url = page.getStringExtra("key_url");
        assertTrue(url, url.endsWith("/api/CarMarket"));
    }

    @Test
    public void aPagesRoomListOrderOpensTheRoomListPage() throws Exception {
        // a page in the browse screen navigates to the order, as its links do
        Activity page = open("100001", "com.app.hero.ui.webview.WebViewOfBrowseActivity",
                "key_url=" + server.Server.base() + "/view/free_reward.html");
        android.webkit.WebView web = (android.webkit.WebView) LiveRoomsTest.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        // Calls the page's WebViewClient directly with the room-list link, as a link on the page
        // would.
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://go_liveroom_list");
        StartApp.settle();
        // The started intent is built into a new browse screen, which must load the room list URL
        // with the device's platform code and version name.
        Activity list = org.robolectric.Robolectric.buildActivity(com.app.hero.ui.webview.WebViewOfBrowseActivity.class,
                org.robolectric.Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        StartApp.settle();
        web = (android.webkit.WebView) LiveRoomsTest.find(list.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(server.Server.base() + "/api/LiveRoom?platform=" + app.util.DeviceInfo.getPlatformCode() + "&version="
                + app.util.DeviceInfo.getVersionName(), org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void levelUpAlertSurvivesRotation() throws Exception {
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.live.kt.LiveHostEditActivity> host = LiveScreensTest.hostEdit();
        new app.carshop.dialog.LevelUpAlertFragment(host.get(), "Level 5", "").showOrDismiss();
        StartApp.settle();
        // Recreating the host-edit activity checks that the fragment manager restores the shown
        // alert fragment.
        host.recreate();
        StartApp.settle();
        assertTrue(host.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.carshop.dialog.LevelUpAlertFragment));
        // The controller is torn down and settled so that no host screen outlives the test.
        host.pause().stop().destroy();
        StartApp.settle();
    }
}
