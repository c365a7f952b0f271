/*
 * Robolectric tests that run account jobs through the real screens and check the result on both
 * sides: in UserSession and preferences on the device, and in the in-process server's records
 * (server.Users, server.AccountService.CODES, server.LiveSocket). Each step launches or builds an
 * activity, types text into views by id and clicks. It then calls StartApp.settle before reading
 * toasts, dialogs or state. A screen started by a tap is followed by building an activity from the
 * recorded intent, and screens are read back as text by walking their view trees. Multi-step
 * flows, such as asking for an SMS code or signing in by phone, are shared helpers used by several
 * tests.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import app.chorus.download.UserSession;
import app.util.Prefs;

/** The account jobs run from their screens, as a user would, against the backend's replacement. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test, so each launched screen finds the agreement already accepted.
     */
    @Before
    public void agreedAtFirstStart() {
        Prefs.setAgreed(true);
    }

    /**
     * setText goes straight to the view, so text watchers fire but no keyboard or focus is
     * involved.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Each click is followed by StartApp.settle, and only then may a test read what the click
     * changed.
     */
    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        StartApp.settle();
    }

    /**
     * Depth-first text dump: each TextView, buttons and edit fields included, adds its text and a
     * newline, then a group adds its children's dumps in child order. A group holding a TextView
     * "Saved" and then a Button "OK" reads "Saved\nOK\n".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Reads the latest toast's text from its view tree, so checks use contains on the joined
     * texts.
     */
    private static String lastToast() {
        return texts(ShadowToast.getLatestToast().getView());
    }

    @Test
    public void signInByIdMakesTheUserCurrentAndTheMeTabShowsTheName() throws Exception {
        Activity login = StartApp.launch("com.app.hero.ui.account.AccountMailOrIDLoginActivity", "");
        type(login, R.id.account_et, "maple");
        type(login, R.id.pwd_et_x, "wrong-one");
        tap(login, R.id.login_btn);
        // The wrong password is answered by the 密码错误 toast and leaves the session's user id empty.
        assertTrue(lastToast(), lastToast().contains("密码错误"));
        assertEquals("", UserSession.getInstance().getUserId());

        type(login, R.id.pwd_et_x, "maple123");
        tap(login, R.id.login_btn);
        // The right password sets the session's user, its first saved connection and its token,
        // and closes the login screen.
        assertEquals("100001", UserSession.getInstance().getUserId());
        assertEquals("maple", UserSession.getInstance().getConnectionList().get(0).account);
        assertEquals("100001", UserSession.getInstance().getToken());
        assertTrue(login.isFinishing());

        // Child 4 of the bottom bar is the tab whose page holds tvName, the Me tab.
        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        StartApp.settle();
        assertEquals("Maple", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void signInByIdGoesOnWhenAUserProtocolIsPublished() throws Exception {
        Activity login = StartApp.launch("com.app.hero.ui.account.AccountMailOrIDLoginActivity", "");
        // Set after launch but before the tap, so the sign-in meets protocol version 2. The user's
        // recorded version must become 2, and the sign-in must still finish.
        Prefs.putInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 2);
        type(login, R.id.account_et, "maple");
        type(login, R.id.pwd_et_x, "maple123");
        tap(login, R.id.login_btn);
        assertEquals(2, UserSession.getInstance().getProtocolVersion("100001", 0));
        assertEquals("maple", UserSession.getInstance().getConnectionList().get(0).account);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aRefusedConnectionShowsTheNetworkDialog() throws Exception {
        Activity login = StartApp.launch("com.app.hero.ui.account.AccountMailOrIDLoginActivity", "");
        int closed;
        // Port 0 asks the system for a free port; once the socket closes nothing listens there, so
        // a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The client is pointed at the closed port through the hero.server property.
        System.setProperty("hero.server", "http://127.0.0.1:" + closed);
        try {
            type(login, R.id.account_et, "cedar");
            type(login, R.id.pwd_et_x, "cedar123");
            tap(login, R.id.login_btn);
        } finally {
            // server.Server.start runs even if the tap throws, so the server is started again for
            // the checks and the tests after this one.
            server.Server.start();
        }
        // The refusal is looked for in the latest dialog's texts, which must include the net_error
        // string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()),
                texts(dialog.getWindow().getDecorView()).contains(login.getString(R.string.net_error)));
    }

    /** The sign-in progress screen that an app's auth answer opens closes on an error or on a state it did not send. */
    @Test
    public void aFailedOrStrayAuthAnswerClosesItsProgressScreen() throws Exception {
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp failed = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        failed.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_SENT_FAILED;
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp stray = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        stray.state = "not-sent";
        // Two cases run in turn: an answer carrying a send-failure code, and an answer whose state
        // the app never sent; each must finish the entry screen.
        for (com.tencent.mm.opensdk.modelmsg.SendAuth.Resp answer : new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp[] {failed, stray}) {
            org.robolectric.android.controller.ActivityController<com.app.hero.ui.wxapi.WXEntryActivity> entry =
                    org.robolectric.Robolectric.buildActivity(com.app.hero.ui.wxapi.WXEntryActivity.class).setup();
            entry.get().onResp(answer);
            assertTrue(entry.get().isFinishing());
            // Each entry screen is taken down and the app settled before the next case, so the
            // second starts fresh.
            entry.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /** Taps 获取验证码, confirms the number, answers the sum check; the code the server printed. */
    static String requestSmsCode(Activity phone, String number) throws Exception {
        tap(phone, R.id.get_verify_code_btn);
        // The last Button in the first dialog's tree is clicked to confirm the number.
        lastButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        android.app.AlertDialog check = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The check dialog's title is split on spaces and parts 0 and 2 are added: a title "3 + 4
        // = ?" gets 7 typed into its view.
        String[] sum = org.robolectric.Shadows.shadowOf(check).getTitle().toString().split(" ");
        ((TextView) org.robolectric.Shadows.shadowOf(check).getView())
                .setText(String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[2])));
        // The positive button submits the typed sum.
        check.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        // The code comes from what the server recorded for the number, not from anything on
        // screen.
        return server.AccountService.CODES.get(number);
    }

    @Test
    public void aNewPhoneSignsUpWithItsSmsCode() throws Exception {
        Activity phone = StartApp.launch("com.app.hero.ui.account.TePhoneNewLoginActivity", "");
        TextView mode = phone.findViewById(R.id.change_login_mode);
        // One tap on change_login_mode switches the page to code sign-in: the label then offers
        // 密码登录 and the code button shows.
        tap(phone, R.id.change_login_mode);
        assertEquals("密码登录", mode.getText().toString());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.get_verify_code_btn).getVisibility());

        type(phone, R.id.phone_et, "13912345678");
        String code = requestSmsCode(phone, "13912345678");
        // Picks a six-digit code that differs from the real one whatever it is, so this first try
        // is always wrong; the same choice recurs in the mail tests below.
        type(phone, R.id.verify_code_et, "000000".equals(code) ? "111111" : "000000");
        tap(phone, R.id.login_btn);
        // A wrong code signs nobody in.
        assertEquals("", UserSession.getInstance().getUserId());

        type(phone, R.id.verify_code_et, code);
        tap(phone, R.id.login_btn);
        String id = UserSession.getInstance().getUserId();
        assertEquals("13912345678", server.Users.get(id).phone);
        assertEquals("13912345678", UserSession.getInstance().getAccountInfo(id).phone);
        assertEquals(id, UserSession.getInstance().getToken());
        // A number the server did not know before is sent on to RegisteredAddUserInfoActivity,
        // where the nickname is completed.
        assertEquals("com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity",
                org.robolectric.Shadows.shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        // The profile screen is launched by name because Robolectric records started activities
        // without starting them.
        Activity profile = StartApp.launch("com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity", "");
        type(profile, R.id.perfect_account_nickname_et, "新来的歌手");
        tap(profile, R.id.perfect_account_submit_btn);
        assertEquals("新来的歌手", server.Users.get(id).nickname);
        assertEquals("新来的歌手", UserSession.getInstance().getServerInfo(id).nickName);
    }

    @Test
    public void signedOutTheSettingsHubOffersSignIn() throws Exception {
        Activity setup = StartApp.launch("com.app.hero.ui.SetupActivity", "");
        // Nothing signs in within this test, and the signed-out hub labels its sign-out row 登录.
        assertEquals("登录", ((TextView) setup.findViewById(R.id.exit_login_tv)).getText().toString());
    }

    @Test
    public void aPasswordIsResetByMailCodeAndTheNewOneSignsIn() throws Exception {
        Activity reset = StartApp.launch("com.app.hero.ui.account.FindPasswordActivity", "");
        type(reset, R.id.email_et, "birch@mail.example");
        // Asking for a code makes the server record one under the address, which the next line
        // reads.
        tap(reset, R.id.get_verify_code_btn);
        String code = server.AccountService.CODES.get("birch@mail.example");
        type(reset, R.id.verify_code_et, "000000".equals(code) ? "111111" : "000000");
        type(reset, R.id.pwd_et, "birch456");
        tap(reset, R.id.ensure_btn);
        assertTrue(lastToast(), lastToast().contains("验证码错误"));

        type(reset, R.id.verify_code_et, code);
        tap(reset, R.id.ensure_btn);
        assertTrue(lastToast(), lastToast().contains("操作成功"));
        // The new password is proved through the login API itself: its first result must start
        // with 0 and the user's id.
        assertTrue(((String) new app.api.AccountApi().talentLogin("birch", "birch456", "1", 2)[0]).startsWith("0|100003|"));
    }

    @Test
    public void anEmailIsBoundOnItsScreenWithItsCodeAndAWrongCodeRefused() throws Exception {
        // A fresh server user with an account and password but no email, which the empty-email
        // check below relies on.
        server.Users.User alder = server.Users.create();
        alder.account = "alder";
        alder.password = "alder123";
        signIn("alder", "alder123");
        Activity safe = StartApp.launch("com.app.hero.ui.account.kt.AccountSafeAndBindingActivity", "");
        PeopleJobsTest.click(safe.getWindow().getDecorView(), "绑定邮箱");
        // The bind screen is built from the intent the security page started, since Robolectric
        // only records it.
        org.robolectric.android.controller.ActivityController<?> bind = org.robolectric.Robolectric.buildActivity(
                com.app.hero.ui.account.BindingEmailActivity.class, org.robolectric.Shadows.shadowOf(safe).getNextStartedActivity()).setup();
        Activity mail = bind.get();
        type(mail, R.id.kuro_email_edit, "alder@new.example");
        tap(mail, R.id.email_reget_verify_code_btn);
        String code = server.AccountService.CODES.get("alder@new.example");
        type(mail, R.id.kuro_email_pwd_edit, "alder456");
        tap(mail, R.id.checkBox_layout);
        type(mail, R.id.verifycode_edit, "000000".equals(code) ? "111111" : "000000");
        tap(mail, R.id.binding_email_btn);
        String refused = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(refused, refused.contains("验证码错误"));
        assertEquals("", alder.email);

        type(mail, R.id.verifycode_edit, code);
        tap(mail, R.id.binding_email_btn);
        assertTrue(mail.isFinishing());
        assertEquals("alder@new.example", org.robolectric.Shadows.shadowOf(mail).getResultIntent().getStringExtra("account"));
        // The address now finds the same server user, so it was bound to alder rather than to a
        // new account.
        assertEquals(alder.id, server.Users.find("alder@new.example").id);
    }

    @Test
    public void youngstersModeIsSetAndClosedWithItsPassword() throws Exception {
        app.songs.YoungstersApi api = new app.songs.YoungstersApi();
        // 0 is off and 1 on, as the toasts after each tap show.
        assertEquals("0", api.getYoungstersStatus());
        Activity set = StartApp.launch("com.app.hero.ui.youngsters.YoungstersSetActivity", "");
        Activity pwd = next(set, R.id.swith_youngsters_btn);
        type(pwd, R.id.youngsters_pwd_edit, "2468");
        tap(pwd, R.id.youngsters_pwd_confirm);
        assertTrue(lastToast(), lastToast().contains("青少年模式已开启"));
        assertEquals("1", api.getYoungstersStatus());

        // Launched again with the mode on, the same switch leads to the password that closes it; a
        // different password is refused first.
        set = StartApp.launch("com.app.hero.ui.youngsters.YoungstersSetActivity", "");
        pwd = next(set, R.id.swith_youngsters_btn);
        type(pwd, R.id.youngsters_pwd_edit, "1357");
        tap(pwd, R.id.youngsters_pwd_confirm);
        assertTrue(lastToast(), lastToast().contains("密码错误"));
        type(pwd, R.id.youngsters_pwd_edit, "2468");
        tap(pwd, R.id.youngsters_pwd_confirm);
        assertTrue(lastToast(), lastToast().contains("青少年模式已关闭"));
        assertEquals("0", api.getYoungstersStatus());
    }

    @Test
    public void settingTheYoungstersPasswordOfflineSaysItFailed() throws Exception {
        Activity set = StartApp.launch("com.app.hero.ui.youngsters.YoungstersSetActivity", "");
        Activity pwd = next(set, R.id.swith_youngsters_btn);
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) com.app.hero.ui.context.HeroApplication
                .getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline; the old value is put back in
        // finally, even if the tap throws.
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        try {
            type(pwd, R.id.youngsters_pwd_edit, "2468");
            tap(pwd, R.id.youngsters_pwd_confirm);
        } finally {
            org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
        }
        assertTrue(lastToast(), lastToast().contains("设置密码失败"));
        // The failure leaves the server status at 0.
        assertEquals("0", new app.songs.YoungstersApi().getYoungstersStatus());
    }

    /** Taps the view and opens the screen that the tap started. */
    private static Activity next(Activity from, int id) throws Exception {
        // Taps, then builds and sets up whichever activity the tap's intent names.
        tap(from, id);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        // The class is loaded from the intent's component name; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        StartApp.settle();
        return started;
    }

    @Test
    public void pushSettingsAreKeptPerUser() throws Exception {
        // Settings stored for one user id must not show up under another.
        app.api.ChatManager chat = new app.api.ChatManager();
        model.PrivacyConfig config = chat.getUserPushSet("100001");
        config.setItem0(0);
        assertTrue(chat.setPush("100001", config));
        assertEquals(0, chat.getUserPushSet("100001").getItem0());
        // 100002 still reads 1 after 100001 turned item0 off, so the value is kept per user.
        assertEquals(1, chat.getUserPushSet("100002").getItem0());
    }

    @Test
    public void signingOutFromTheSettingsHub() throws Exception {
        // Makes 100001 the active user directly, without a login screen.
        UserSession.getInstance().setActiveUser("100001");
        Activity setup = StartApp.launch("com.app.hero.ui.SetupActivity", "");
        // The message channel (HeroOkWS of the server's config) is open as the signed-in user.
        app.config.ServerConfigManager.getInstance().fetchConfig();
        LiveRoomsTest.await(() -> server.LiveSocket.members(0).contains("100001"));
        assertTrue(server.LiveSocket.members(0).contains("100001"));
        assertEquals("退出登录", ((TextView) setup.findViewById(R.id.exit_login_tv)).getText().toString());
        tap(setup, R.id.exit_login_layout);
        // ensure_cover_record_btn is the confirming button in the sign-out dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure_cover_record_btn).performClick();
        StartApp.settle();
        assertEquals("", UserSession.getInstance().getUserId());
        assertEquals("登录", ((TextView) setup.findViewById(R.id.exit_login_tv)).getText().toString());
        // The sign-out closed the user's link on the server; past the reconnect delay none is open, and nothing was thrown.
        LiveRoomsTest.await(() -> !server.LiveSocket.members(0).contains("100001"));
        assertFalse(server.LiveSocket.members(0).toString(), server.LiveSocket.members(0).contains("100001"));
        // A condition that never holds makes await use its whole wait, and the check after it then
        // sees no link reopened in that time.
        LiveRoomsTest.await(() -> false);
        assertFalse(server.LiveSocket.members(0).toString(), server.LiveSocket.members(0).contains("100001"));
        // Signing in again opens it as the new user.
        signIn("cedar", "cedar123");
        // 100002 is cedar's id.
        LiveRoomsTest.await(() -> server.LiveSocket.members(0).contains("100002"));
        assertTrue(server.LiveSocket.members(0).contains("100002"));
    }

    @Test
    public void theDeviceCheckAndTheAgreementAnswerFromTheAccount() throws Exception {
        app.api.AccountApi api = new app.api.AccountApi();
        // validateLoginDevice answers false for the known user 100001 and true for an id the
        // server does not have. getUserProtocol answers the reverse, 0 and 1, and its answer is
        // trimmed before comparing.
        assertEquals(false, api.validateLoginDevice("100001", "0|ID"));
        assertEquals(true, api.validateLoginDevice("999999", "0|ID"));
        assertEquals("0", new app.api.ProtocolService().getUserProtocol("100001", 3).trim());
        assertEquals("1", new app.api.ProtocolService().getUserProtocol("999999", 3).trim());
    }

    /**
     * Signs in through the login screen without checking the outcome; callers check the session or
     * the server.
     */
    private static void signIn(String account, String password) throws Exception {
        Activity login = StartApp.launch("com.app.hero.ui.account.AccountMailOrIDLoginActivity", "");
        type(login, R.id.account_et, account);
        type(login, R.id.pwd_et_x, password);
        tap(login, R.id.login_btn);
    }

    /**
     * Depth-first, each later match replaces the one found before, so the result is the last
     * Button in tree order, or null when there is none.
     */
    private static View lastButton(View view) {
        View found = view instanceof android.widget.Button ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = lastButton(((ViewGroup) view).getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /**
     * Each row of the account switch as its words on screen: the name, then the word with this id where it shows.
     * Its tests run on a phone height (640 dp, 800 dp for three accounts) that lays out every row.
     */
    private static String rows(Activity accounts, int word) {
        ViewGroup list = accounts.findViewById(R.id.recent_account_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.user_name, word, R.id.more_account_button}) {
                View view = list.getChildAt(i).findViewById(id);
                // A view not shown on screen adds nothing, so a word that is hidden on a row drops
                // out.
                out.append(view.isShown() ? texts(view) : "");
            }
        }
        // trim drops the final newline and the rest become spaces: "Cedar\nMaple\n最近使用\n" reads
        // "Cedar Maple 最近使用".
        return out.toString().trim().replace('\n', ' ');
    }

    /** Signs out from the settings hub and opens the Me tab, whose top then opens the accounts used on this device. */
    private static Activity signOutToTheMeTab() throws Exception {
        // Same sign-out path as signingOutFromTheSettingsHub: open the dialog from the hub and
        // confirm it.
        Activity setup = StartApp.launch("com.app.hero.ui.SetupActivity", "");
        tap(setup, R.id.exit_login_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure_cover_record_btn).performClick();
        StartApp.settle();
        // Child 4 of the bottom bar is again the Me tab.
        Activity home = StartApp.launch("com.app.hero.ui.HomeActivity", "");
        ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(4).performClick();
        StartApp.settle();
        return home;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h640dp")
    public void theAccountSwitchShowsItsWords() throws Exception {
        // Both accounts sign in on this device; maple signs in last, so it is the one the tag
        // marks.
        signIn("cedar@mail.example", "cedar123");
        signIn("maple", "maple123");
        // Signed out, the Me tab opens the accounts used on this device; maple's, the last used, carries the tag.
        Activity accounts = next(signOutToTheMeTab(), R.id.me_no_login_top);
        assertEquals("Cedar Maple 最近使用 使用其他账户登录>>", rows(accounts, R.id.last_use_tag));
        ViewGroup list = accounts.findViewById(R.id.recent_account_list);
        // The last row carries the button for signing in with another account.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.more_account_button).performClick();
        assertEquals("com.app.hero.ui.account.LoginShowDialogActivity",
                org.robolectric.Shadows.shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        // The top-right control switches the rows to their delete words, which take the place of
        // the tag.
        tap(accounts, R.id.topRightLayout);
        assertEquals("Cedar 删除 Maple 删除", rows(accounts, R.id.delete_account));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h800dp")
    public void savedAccountsAreListedAndSwitched() throws Exception {
        signIn("maple", "maple123");
        signIn("cedar@mail.example", "cedar123");
        // cedar signs in by phone too, and alder only ever by phone: their rows show the numbers
        signInByPhone("13800000002");
        // alder exists only on the server, with a nickname and phone, so its only sign-in is by
        // phone.
        server.Users.User alder = server.Users.create();
        alder.nickname = "Alder";
        alder.phone = "13700000009";
        signInByPhone("13700000009");
        Activity home = signOutToTheMeTab();
        Activity accounts = next(home, R.id.me_no_login_top);
        assertEquals("Maple ID:maple Cedar 13800000002 Alder 13700000009 使用其他账户登录>>", rows(accounts, R.id.user_login_type));
        // alder signed in 31 days ago, past the server's 30 days: the switch refuses it and forgets it
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_session", 0).edit()
                .putLong("last_login_" + alder.id, System.currentTimeMillis() / 1000 - 31 * 86400).commit();
        // The last_login_ value written above is in seconds (millis / 1000), so 31 days back is 31
        // × 86400 = 2678400 seconds before now.
        ViewGroup list = accounts.findViewById(R.id.recent_account_list);
        // Here Maple is child 1, Cedar child 2 and Alder child 3, as the taps below bear out.
        list.getChildAt(3).findViewById(R.id.recent_account_cell).performClick();
        StartApp.settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("账号已过期，请重新登录"));
        // it opens the sign-in instead; the page opened again, a moment later (a screen opened within
        // 600 ms of the last one is not opened), lists maple and cedar
        assertEquals("com.app.hero.ui.account.LoginShowDialogActivity",
                org.robolectric.Shadows.shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(600);
        accounts = next(home, R.id.me_no_login_top);
        assertEquals("Maple ID:maple Cedar 13800000002 使用其他账户登录>>", rows(accounts, R.id.user_login_type));
        // cedar's phone sign-in kept no password: a tap opens the phone sign-in page with the number
        list = accounts.findViewById(R.id.recent_account_list);
        // Cedar's row opens the phone page with its number rather than signing in, and the session
        // stays empty.
        list.getChildAt(2).findViewById(R.id.recent_account_cell).performClick();
        StartApp.settle();
        android.content.Intent phone = org.robolectric.Shadows.shadowOf(accounts).getNextStartedActivity();
        assertEquals("com.app.hero.ui.account.TePhoneNewLoginActivity", phone.getComponent().getClassName());
        assertEquals("13800000002", phone.getStringExtra("phone"));
        assertEquals("", UserSession.getInstance().getUserId());
        // Maple's row, signed in with a password, switches the session to 100001 at once.
        list.getChildAt(1).findViewById(R.id.recent_account_cell).performClick();
        StartApp.settle();
        assertEquals("100001", UserSession.getInstance().getUserId());
    }

    @Test
    public void thePasswordIsChangedWithTheOldOne() throws Exception {
        // The session is set to the new server user directly, so modifyPassword acts for that
        // user.
        server.Users.User spruce = server.Users.create();
        spruce.account = "spruce";
        spruce.password = "spruce123";
        UserSession.getInstance().setActiveUser(spruce.id);
        app.api.AccountService service = new app.api.AccountService();
        // parseStatusMessage gives the server's message for a refusal and null for success.
        assertEquals("原密码错误", service.parseStatusMessage(service.modifyPassword("oldPwd=nope&newPwd=spruce456")));
        assertEquals(null, service.parseStatusMessage(service.modifyPassword("oldPwd=spruce123&newPwd=spruce456")));
        // The new password is then accepted by the login API, whose answer starts with 0 and the
        // user's id.
        assertTrue(((String) new app.api.AccountApi().talentLogin("spruce", "spruce456", "1", 2)[0]).startsWith("0|" + spruce.id + "|"));
    }

    /** Signs in on the phone page with the code the server sent to the number. */
    private static Activity signInByPhone(String number) throws Exception {
        Activity phone = StartApp.launch("com.app.hero.ui.account.TePhoneNewLoginActivity", "");
        // One tap puts the page in code mode.
        tap(phone, R.id.change_login_mode);
        type(phone, R.id.phone_et, number);
        // The code is the one the server recorded for this number, so this sign-in always types
        // the right code.
        type(phone, R.id.verify_code_et, requestSmsCode(phone, number));
        tap(phone, R.id.login_btn);
        return phone;
    }

    @Test
    public void aKnownPhoneSignsInWithItsSmsCode() throws Exception {
        Activity phone = signInByPhone("13800000001");
        assertEquals("100001", UserSession.getInstance().getUserId());
        assertEquals("Maple", UserSession.getInstance().getServerInfo("100001").nickName);
        assertEquals("100001", UserSession.getInstance().getToken());
        assertTrue(phone.isFinishing());
    }

    /** The first view of the type under the view, or null. */
    private static <T extends View> T first(View view, Class<T> type) {
        // Pre-order search: the view itself is checked before its children, and the loop condition
        // ends at once for a view that is not a group.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the nickname editor from the profile page, saves the name there, hands it back and closes it. */
    private static void renameFromProfile(Activity profile, String name) throws Exception {
        // rlName opens the nickname editor.
        tap(profile, R.id.rlName);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.account.TalentEditInfoActivity> controller =
                org.robolectric.Robolectric.buildActivity(com.app.hero.ui.account.TalentEditInfoActivity.class, intent).setup();
        Activity editor = controller.get();
        // The editor's first EditText and first Button are taken to be the name field and the save
        // button.
        first(editor.getWindow().getDecorView(), android.widget.EditText.class).setText(name);
        first(editor.getWindow().getDecorView(), android.widget.Button.class).performClick();
        // A result goes back only if the editor finished; a refused name leaves it open, so the
        // profile gets nothing.
        if (editor.isFinishing()) {
            org.robolectric.Shadows.shadowOf(profile).receiveResult(intent, Activity.RESULT_OK,
                    org.robolectric.Shadows.shadowOf(editor).getResultIntent());
        }
        // The editor is taken down on every call, so the next rename builds a new one.
        controller.pause().stop().destroy();
        StartApp.settle();
    }

    @Test
    public void aNewNicknameIsSavedOnTheServerTwiceAndABlankOneRefused() throws Exception {
        server.Users.User willow = server.Users.create();
        willow.account = "willow";
        willow.password = "willow123";
        willow.nickname = "Willow";
        signIn("willow", "willow123");
        Activity profile = StartApp.launch("com.app.hero.ui.account.TalentPersonalInfoEditActivity", "loginUserId=" + willow.id);
        // A blank name must be refused with the nick_name_length toast and leave the server's
        // nickname as it was.
        renameFromProfile(profile, "  ");
        assertTrue(lastToast(), lastToast().contains(profile.getString(R.string.nick_name_length)));
        assertEquals("Willow", willow.nickname);

        renameFromProfile(profile, "柳树");
        assertEquals("柳树", willow.nickname);
        // A second rename in a row must also reach both the server and the session.
        renameFromProfile(profile, "柳树二");
        assertEquals("柳树二", willow.nickname);
        assertEquals("柳树二", UserSession.getInstance().getNickname(willow.id));
        assertTrue(lastToast(), lastToast().contains("修改成功"));
    }

    /** The sign page: its web page shows the reminder button through the app's bridge, which opens the reminder times. */
    private static Activity openSignPageReminders() throws Exception {
        // The browse screen loads the web.freeReward address from the server's config.
        Activity page = StartApp.launch("com.app.hero.ui.webview.WebViewOfBrowseActivity",
                "key_url=" + server.CoreService.config("web.freeReward"));
        // The page's WebView is the first one in the window's tree.
        android.webkit.WebView web = first(page.getWindow().getDecorView(), android.webkit.WebView.class);
        // HTMLOUT is the name the bridge is registered under; functionTrueCallback is called by
        // reflection with show_attention_btn, as the page would call it.
        Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("HTMLOUT");
        java.lang.reflect.Method order = bridge.getClass().getMethod("functionTrueCallback", String.class);
        // setAccessible lets the call through even when the bridge's class is not public.
        order.setAccessible(true);
        order.invoke(bridge, "show_attention_btn");
        StartApp.settle();
        tap(page, R.id.topRightLayout);
        return page;
    }

    /**
     * The times grid lives in the most recent PopupWindow, not in the activity's view tree.
     */
    private static android.widget.GridView reminderTimes() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sign_list_gridview);
    }

    @Test
    public void aSignInReminderIsSavedFromTheSignPageAndKeptForTheBoot() throws Exception {
        server.Users.User rowan = server.Users.create();
        rowan.account = "rowan";
        rowan.password = "rowan123";
        signIn("rowan", "rowan123");
        Activity page = openSignPageReminders();
        // Position 2 is the 20:00 time, as the second half of the test checks.
        reminderTimes().performItemClick(null, 2, 0);
        tap(page, R.id.topRightLayout);
        tap(page, R.id.topLeftLayout);
        assertTrue(page.isFinishing());
        // The chosen time is kept in the SAVE_SIGN_LIST_JSON preference, under key b.
        assertTrue(Prefs.getString("SAVE_SIGN_LIST_JSON", ""), Prefs.getString("SAVE_SIGN_LIST_JSON", "").contains("\"b\":\"20:00\""));

        // Opening the reminders again must show the saved time ticked.
        openSignPageReminders();
        android.widget.GridView times = reminderTimes();
        // getView builds the position-2 cell straight from the adapter, whether or not the grid
        // has laid it out.
        View evening = times.getAdapter().getView(2, null, times);
        assertEquals("20:00", ((TextView) evening.findViewById(R.id.sign_time_tv)).getText().toString());
        assertTrue(((android.widget.CheckBox) evening.findViewById(R.id.sign_tip_cb)).isChecked());
    }

    @Test
    public void theBackKeyClosesTheReminderTimesAndLeavesThePageUsable() throws Exception {
        server.Users.User ivy = server.Users.create();
        ivy.account = "ivy";
        ivy.password = "ivy12345";
        signIn("ivy", "ivy12345");
        Activity page = openSignPageReminders();
        // Back goes to the activity's onKeyDown; the top-left tap after it must still finish the
        // page.
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        tap(page, R.id.topLeftLayout);
        assertTrue(page.isFinishing());
    }

    /** The page navigates to the app's order address, as its links do; the script the app answers with. */
    private static String webOrder(Activity page, String order) throws Exception {
        android.webkit.WebView web = first(page.getWindow().getDecorView(), android.webkit.WebView.class);
        // The string overload of shouldOverrideUrlLoading gets the order address as a link click
        // would.
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, order);
        StartApp.settle();
        return org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void aWebPageFollowsAndUnfollowsASinger() throws Exception {
        server.Users.User hazel = server.Users.create();
        hazel.account = "hazel";
        hazel.password = "hazel123";
        signIn("hazel", "hazel123");
        Activity page = StartApp.launch("com.app.hero.ui.webview.WebViewOfBrowseActivity",
                "key_url=" + server.CoreService.config("web.freeReward"));
        // Following and unfollowing each answer with their own notify script.
        assertEquals("javascript:notify_ships()", webOrder(page, "http://go_add_attention|uid=100003"));
        assertEquals("javascript:notify_destory_ships()", webOrder(page, "http://go_cancel_attention|uid=100003"));
    }

    @Test
    public void aPhoneLinkOnAWebPageOpensTheDialer() throws Exception {
        Activity page = StartApp.launch("com.app.hero.ui.webview.WebViewOfBrowseActivity",
                "key_url=" + server.CoreService.config("web.freeReward"));
        // A tel: link must start a dial intent instead of loading.
        webOrder(page, "tel:4008001234");
        assertEquals(android.content.Intent.ACTION_DIAL, org.robolectric.Shadows.shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void aSignedInListenerCommentsOnAWork() throws Exception {
        // Every media source reports a 3000 ms duration and no preparation delay, so the work can
        // play.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        signIn("maple", "maple123");
        Activity from = StartApp.launch("com.app.hero.ui.SetupActivity", "");
        com.app.hero.ui.onlineplayer.OnlinePlayerActivity player = SongScreensTest.player(from, "7003");
        // toCommentBtn opens the comment bar, an EditLayoutView holding the text field and the
        // send button.
        tap(player, R.id.toCommentBtn);
        com.app.hero.ui.customview.EditLayoutView bar = first(player.getWindow().getDecorView(), com.app.hero.ui.customview.EditLayoutView.class);
        first(bar, android.widget.EditText.class).setText("潮水唱得真好");
        first(bar, android.widget.Button.class).performClick();
        StartApp.settle();
        // One second of main-looper time lets delayed posts from the send run, and the app is
        // settled again before the comments are opened.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StartApp.settle();
        tap(player, R.id.commentTipView);
        android.widget.ListView comments = player.findViewById(R.id.online_player_listView);
        StringBuilder rows = new StringBuilder();
        // Rows are built from the adapter, not read from the list's children, so rows off screen
        // count too.
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            rows.append(texts(comments.getAdapter().getView(i, null, comments)));
        }
        assertTrue(rows.toString(), rows.toString().contains("潮水唱得真好"));
    }

    @Test
    public void theCityPickerAnswersProvinceAndArea() throws Exception {
        Activity city = StartApp.launch("com.app.hero.ui.account.TalentSelectAreaCityActivity", "provinceName=广东");
        android.widget.ListView list = city.findViewById(R.id.lvCity);
        // Picking the first area under 广东 answers "广东 广东": the province name and the area name
        // joined by a space.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("广东 广东", org.robolectric.Shadows.shadowOf(city).getResultIntent().getStringExtra("areaName"));
    }

    /** The phone page, as the security page's 绑定手机 opens it. */
    private static org.robolectric.android.controller.ActivityController<com.app.hero.ui.account.kt.AccountPhoneActivity> openPhonePage(Activity safe) {
        // The first Button on the security page opens the phone page, and its recorded intent is
        // built into that activity.
        first(safe.getWindow().getDecorView(), android.widget.Button.class).performClick();
        return org.robolectric.Robolectric.buildActivity(com.app.hero.ui.account.kt.AccountPhoneActivity.class,
                org.robolectric.Shadows.shadowOf(safe).getNextStartedActivity()).setup();
    }

    @Test
    public void aBoundPhoneShowsAtOnceOnTheSecurityPage() throws Exception {
        server.Users.User aspen = server.Users.create();
        aspen.account = "aspen";
        aspen.password = "aspen123";
        aspen.phone = "13700000011";
        signIn("aspen", "aspen123");
        Activity safe = StartApp.launch("com.app.hero.ui.account.kt.AccountSafeAndBindingActivity", "");
        org.robolectric.android.controller.ActivityController<?> phone = openPhonePage(safe);
        // The bound phone shows masked, with its first three and last four digits kept.
        assertEquals("137****0011", ((TextView) phone.get().findViewById(R.id.account_phone_tv)).getText().toString());
        tap(phone.get(), R.id.account_phone_set_btn);
        org.robolectric.android.controller.ActivityController<?> bind = org.robolectric.Robolectric.buildActivity(
                com.app.hero.ui.account.BindingTelephoneActivity.class, org.robolectric.Shadows.shadowOf(phone.get()).getNextStartedActivity()).setup();
        type(bind.get(), R.id.phone_et, "13700000012");
        tap(bind.get(), R.id.get_verify_code_btn);
        type(bind.get(), R.id.verify_code_et, "1");
        tap(bind.get(), R.id.bind_phone_btn);
        assertTrue(lastToast(), lastToast().contains("验证码错误"));
        // The right code is the one the server recorded for the new number.
        type(bind.get(), R.id.verify_code_et, server.AccountService.CODES.get("13700000012"));
        tap(bind.get(), R.id.bind_phone_btn);
        assertTrue(lastToast(), lastToast().contains("绑定成功"));
        assertEquals("13700000012", aspen.phone);
        // Both screens are taken down before the phone page is opened again, so the last check
        // reads a new page built from the updated account.
        bind.pause().stop().destroy();
        phone.pause().stop().destroy();
        assertEquals("+86 137****0012", ((TextView) openPhonePage(safe).get().findViewById(R.id.account_phone_tv)).getText().toString());
    }

    @Test
    public void aHeadPhotoTakenOnTheProfileIsUploadedAsTheUsersHead() throws Exception {
        server.Users.User larch = server.Users.create();
        larch.account = "larchling";
        larch.password = "larch123";
        signIn("larchling", "larch123");
        Activity profile = StartApp.launch("com.app.hero.ui.account.TalentPersonalInfoEditActivity", "loginUserId=" + larch.id);
        // The photo path is read before the tap, so the file can be written where the screen will
        // look for it.
        java.io.File photo = new java.io.File(app.util.StorageUtil.ContextProvider.getCameraPhotoPath());
        tap(profile, R.id.llHead);
        // Item 0 of the head dialog is the choice that starts the camera answered below.
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The camera writes its photo once it has been started.
        photo.getParentFile().mkdirs();
        // An 8 by 8 PNG of one colour is written at the camera path before the result is
        // delivered, as the camera would leave it.
        java.nio.file.Files.write(photo.toPath(), server.Media.png(8, 8, 0x3366cc));
        // RESULT_OK arrives with null data, so the screen must read the photo from the camera
        // path, not from the result.
        org.robolectric.Shadows.shadowOf(profile).receiveResult(org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, null);
        StartApp.settle();
        // The server records the upload path under the head field.
        assertTrue(larch.fields.toString(), larch.fields.getOrDefault("head", "").contains("/upload/head/"));
        // Deleting the file keeps later tests from finding it.
        photo.delete();
    }

    /** A sent request whose countdown runs out on the timer thread shows the spinner again. */
    @Test
    public void aRequestCountdownThatRunsOutShowsTheSpinner() throws Exception {
        // A bare activity whose only content is the spinner, hidden at first, so only the task can
        // make it visible.
        Activity screen = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.ProgressBar spinner = new android.widget.ProgressBar(screen);
        spinner.setVisibility(View.GONE);
        screen.setContentView(spinner);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        chat.MessageAdapter adapter = new chat.MessageAdapter(new java.util.ArrayList<>(), screen, null, null);
        // refreshTimer is set by reflection so that the task finds a live Timer on the adapter.
        java.lang.reflect.Field timer = chat.MessageAdapter.class.getDeclaredField("refreshTimer");
        timer.setAccessible(true);
        timer.set(adapter, new java.util.Timer());
        model.ChatMessage request = new model.ChatMessage();
        request.setContent("");
        // RequestCountdownTask is loaded by name and its constructor opened with setAccessible;
        // the constructor takes the adapter, the message, a text view and the spinner.
        java.lang.reflect.Constructor<?> make = Class.forName("chat.RequestCountdownTask").getDeclaredConstructor(
                chat.MessageAdapter.class, model.ChatMessage.class, TextView.class, android.widget.ProgressBar.class);
        make.setAccessible(true);
        Runnable tick = (Runnable) make.newInstance(adapter, request, new TextView(screen), spinner);

        Throwable[] thrown = new Throwable[1];
        // run is called on a thread of its own, as a timer would call it; any throwable is kept
        // and checked after join.
        Thread ticker = new Thread(() -> {
            try {
                tick.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        ticker.start();
        ticker.join();
        // settle comes before the check, so a visibility change posted to the main thread has run.
        StartApp.settle();
        assertEquals(null, thrown[0]);
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }
}
