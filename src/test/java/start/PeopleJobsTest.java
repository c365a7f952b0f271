/*
 * Drives the social features (follows, fans, blacklist, chat, groups, mailbox, relations, ranks
 * and tasks) by creating fresh users on the server, making one current through the session's user
 * switch, and working real screens through Robolectric. Every test first runs the app's initApp
 * and settles. The helpers open an activity with its class set on the intent, read the text of
 * shown views or of the newest toast, click the first view with a given text, and read friend rows
 * straight from a list's adapter. Chat tests start a long poll on its own thread, turn the push
 * service's running flag on around it, and join with a timeout before reading screens.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chorus.download.UserSession;
import app.util.Holder;

/**
 * The people jobs of the app against the backend's replacement: each test signs up users of its
 * own on the server, makes one current as the account switch does, and works the screens.
 */
@RunWith(AppTestRunner.class)
public class PeopleJobsTest {

    /**
     * Each test runs the app's initialisation and lets its posted work finish, so screens open in
     * a started app.
     */
    @Before
    public void startApp() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
        StartApp.settle();
    }

    /** A new account on the server with the nickname. */
    static String signUp(String nickname) {
        // The account is the nickname in lower case (Willow gives willow), and the caller gets
        // back the id the server assigned.
        server.Users.User user = server.Users.create();
        user.nickname = nickname;
        user.account = nickname.toLowerCase();
        return user.id;
    }

    /**
     * Reads the nickname the server holds; used to compare rows against the seeded users 100001 to
     * 100003.
     */
    static String nick(String userId) {
        return server.Users.get(userId).nickname;
    }

    /** Makes the user current, as AccountManagerActivity's account switch does. */
    static void become(String userId) {
        UserSession.getInstance().switchUser(userId);
    }

    /**
     * The class name is set on the intent, so an intent taken from a started activity still opens
     * the requested type. Setup brings the activity to resumed, and then its posted work is
     * settled.
     */
    static Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
        intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.settle();
        return activity;
    }

    static Activity open(Class<? extends Activity> type) throws Exception {
        return open(type, new Intent());
    }

    /** The texts of the views under root, one a line. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out, true);
        return out.toString();
    }

    /**
     * Only TextViews with non-empty text are taken. With shownOnly, views that are not shown are
     * skipped, which is why the toast's view is read with shownOnly false.
     */
    private static void collect(View view, StringBuilder out, boolean shownOnly) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && (!shownOnly || view.isShown())) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, shownOnly);
            }
        }
    }

    /** The nicknames of the friend rows a list holds (shown or scrolled off). */
    static String friendRows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Reads the adapter rather than child views, so rows scrolled off still count. Items of
        // other types are skipped, and a list with no adapter gives an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof model.ChatFriendItem) {
                out.append(((model.ChatFriendItem) item).getNickName()).append('\n');
            }
        }
        return out.toString();
    }

    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Returns an empty string when no toast has been shown, so assertions compare against ""
     * instead of failing on null.
     */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        collect(toast.getView(), out, false);
        return out.toString();
    }

    /** Clicks the first view under root whose text is the given text. */
    static boolean click(View root, String text) {
        // Depth-first search. The first shown TextView whose whole text equals the given text is
        // clicked; if its click returns false, the search goes on through later siblings.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fails with the dialog's texts when the label is missing, then settles whatever the click
     * started.
     */
    static void clickInDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("no \"" + text + "\" in the dialog:\n" + texts(dialog.getWindow().getDecorView()),
                click(dialog.getWindow().getDecorView(), text));
        StartApp.settle();
    }

    // ---- follows and fans ----

    @Test
    public void followThenUnfollowShowsInTheFollowList() throws Exception {
        String me = signUp("Oak");
        String other = signUp("Willow");
        become(me);
        u9.AttentionApi api = new u9.AttentionApi();

        // Following returns code 0; following the same user again returns 2.
        assertEquals(0, api.addAttention(me, other).code);
        assertEquals(2, api.addAttention(me, other).code);
        Activity list = open(com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity.class,
                new Intent().putExtra("type", 1).putExtra("user_id", me));
        // type 1 opens the follow list of the user in user_id.
        assertTrue(screen(list), screen(list).contains("Willow"));

        // Unfollowing answers "0" the first time and "1" once no follow is left.
        assertEquals("0", api.cancelAttention(me, other, other));
        assertEquals("1", api.cancelAttention(me, other, other));
        // The screen is opened again rather than refreshed, so it loads the server's state after
        // the unfollow.
        list = open(com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity.class,
                new Intent().putExtra("type", 1).putExtra("user_id", me));
        assertFalse(screen(list), screen(list).contains("Willow"));
    }

    @Test
    public void removingAFanFromTheFansList() throws Exception {
        String me = signUp("Elm");
        String fan = signUp("Hazel");
        // The follow is made while the fan is current, then the session goes back to me before the
        // list opens.
        become(fan);
        new u9.AttentionApi().addAttention(fan, me);
        become(me);
        // type 2 opens the fans list.
        Activity list = open(com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity.class,
                new Intent().putExtra("type", 2).putExtra("user_id", me));
        assertTrue(screen(list), screen(list).contains("Hazel"));

        ListView rows = list.findViewById(android.R.id.list);
        // The long-click listener is called directly for row 0. Then the first entry of the remove
        // menu and the confirm button are clicked in their dialogs.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        clickInDialog(list.getResources().getStringArray(com.app.hero.ui.R.array.TAF_remove_fans_menu)[0]);
        clickInDialog("确定");

        // After the removal the success toast shows and the row is gone. Deleting the same fan
        // again on the server answers 1.
        assertTrue(toast(), toast().contains(list.getString(com.app.hero.ui.R.string.del_succ)));
        assertFalse(screen(list), screen(list).contains("Hazel"));
        assertEquals(1, app.api.ServerApi.getInstance().delFans(me, fan, null));
    }

    @Test
    public void remarkNameIsShownForAFollowAndRefusedForOthers() throws Exception {
        String me = signUp("Ash");
        String followed = signUp("Rowan");
        String stranger = signUp("Yew");
        become(me);
        new u9.AttentionApi().addAttention(me, followed);

        // A remark returns null when it is set. A user who is not followed gets the refusal text
        // instead.
        assertNull(app.api.GroupManager.getInstance().setAttentionRemark(followed, "小楸"));
        assertEquals("只能给关注的人设置备注名", app.api.GroupManager.getInstance().setAttentionRemark(stranger, "路人"));
        Activity list = open(com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity.class,
                new Intent().putExtra("type", 1).putExtra("user_id", me));
        // The follow list shows the remark for the followed user.
        assertTrue(screen(list), screen(list).contains("小楸"));
    }

    @Test
    public void findFriendsByATypedWordAndTheDefaultList() throws Exception {
        String me = signUp("Linden");
        signUp("Magnolia");
        become(me);
        // With no word typed, the find screen lists the seeded users 100001, 100002 and 100003
        // consecutively, in that order.
        Activity find = open(com.app.hero.ui.talentsquare.TalentFindFriendActivity.class);
        ListView rows = find.findViewById(android.R.id.list);
        assertTrue(friendRows(rows), friendRows(rows).contains(nick("100001") + "\n" + nick("100002") + "\n" + nick("100003") + "\n"));

        EditText query = find.findViewById(com.app.hero.ui.R.id.queryEdit);
        // An empty search is refused with the enter-content toast.
        query.setText("");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        assertTrue(toast(), toast().contains(find.getString(com.app.hero.ui.R.string.please_enter_search_content)));

        // The word magno leaves only Magnolia's row, and the default rows are gone.
        query.setText("magno");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        assertEquals("Magnolia\n", friendRows(rows));
    }

    /** A search's first page reaches the list the screen shows on the screen's own thread, not before. */
    @Test
    public void aFoundFriendReachesTheShownListOnTheScreensThread() throws Exception {
        become(signUp("Hornbeam"));
        signUp("Sorbus");
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.talentsquare.TalentFindFriendActivity> find =
                Robolectric.buildActivity(com.app.hero.ui.talentsquare.TalentFindFriendActivity.class).setup();
        StartApp.settle();
        try {
            ListView rows = find.get().findViewById(android.R.id.list);
            EditText query = find.get().findViewById(com.app.hero.ui.R.id.queryEdit);
            query.setText("sorbus");
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            // For two seconds the main looper is not run, and the list must stay empty the whole
            // time: the found rows are only applied by work posted to the screen's thread.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                assertEquals("", friendRows(rows));
                Thread.sleep(50);
            }
            // Settling runs the posted work, and the single found row appears.
            StartApp.settle();
            assertEquals("Sorbus\n", friendRows(rows));
        } finally {
            find.pause().stop().destroy();
            StartApp.settle();
        }
    }

    /** A search submitted before the last one answered shows only its own rows. */
    @Test
    public void aSecondSearchShowsOnlyItsOwnFriendsWhenTheFirstAnswersLate() throws Exception {
        become(signUp("Tupelo"));
        signUp("Sassafras");
        signUp("Buckeye");
        Activity find = open(com.app.hero.ui.talentsquare.TalentFindFriendActivity.class);
        EditText query = find.findViewById(com.app.hero.ui.R.id.queryEdit);
        // Two searches are submitted before either is settled. Afterwards only the second search's
        // row may be in the list.
        query.setText("sassafras");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        query.setText("buckeye");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        assertEquals("Buckeye\n", friendRows(find.findViewById(android.R.id.list)));
    }

    // ---- blacklist ----

    @Test
    public void blacklistAddCheckListAndRemove() throws Exception {
        String me = signUp("Spruce");
        String other = signUp("Larch");
        become(me);

        // Adding to the blacklist returns null on success and the already-listed text the second
        // time.
        assertNull(app.api.ServerApi.getInstance().addBlackList(me, other));
        assertEquals("已在黑名单中", app.api.ServerApi.getInstance().addBlackList(me, other));
        // As the blacklisted user, the check must throw with the blocked message. The
        // AssertionError raised when it does not throw is an Error, so the catch of Exception does
        // not swallow it.
        become(other);
        try {
            app.bgmusic.BlackListManager.Companion.getInstance().checkBlacklist(me);
            throw new AssertionError("the blacklist check let a blacklisted user in");
        } catch (Exception e) {
            assertEquals("你已被对方加入黑名单", e.getMessage());
        }

        become(me);
        // The remove button is found by its label inside row 0 of the blacklist view.
        Activity list = open(com.app.hero.ui.talentspace.UserSpaceBlackListActivity.class);
        assertTrue(screen(list), screen(list).contains("Larch"));
        ListView rows = list.findViewById(com.app.hero.ui.R.id.blackListView);
        assertTrue(click(rows.getChildAt(0), list.getString(com.app.hero.ui.R.string.blacklist_remove)));
        StartApp.settle();
        assertFalse(screen(list), screen(list).contains("Larch"));
        // After the removal, the same check returns without throwing.
        become(other);
        app.bgmusic.BlackListManager.Companion.getInstance().checkBlacklist(me);
    }

    // ---- private chat ----

    @Test
    public void aSentTextReachesTheOtherUsersLongPoll() throws Exception {
        String me = signUp("Poplar");
        String friend = signUp("Alder");
        become(me);
        // The chat screen is opened while me is current.
        Activity chat = open(com.app.hero.ui.chat.MsgContentActivity.class,
                new Intent().putExtra("peerId", friend).putExtra("peerName", "Alder"));

        // On the receiving side, the friend's message store is set up, the push flag is turned on
        // and a long poll from id 0 starts on its own thread. The 500 ms sleep lets the poll be
        // waiting before the send.
        become(friend);
        app.chat.ChatMsgStore.getInstance().init(friend);
        app.config.MsgPushService.running = true;
        app.api.ChatManager receiver = new app.api.ChatManager();
        Thread poll = new Thread(() -> receiver.startPushMsg(friend, "0"));
        poll.start();
        Thread.sleep(500);

        // The first EditText on the chat screen is the message box; clicking the send label posts
        // what was typed.
        EditText box = findFirst(chat.getWindow().getDecorView(), EditText.class);
        box.setText("今晚一起合唱吗");
        click(chat.getWindow().getDecorView(), "发送");
        StartApp.settle();
        // The poll gets up to 12 seconds to return before the flag is turned off.
        poll.join(12000);
        app.config.MsgPushService.running = false;

        // The sender sees the line with its own-speaker prefix. The friend's store now holds a
        // last message id, which shows the poll received the message.
        assertTrue(screen(chat), screen(chat).contains("我: 今晚一起合唱吗"));
        assertNotNull(app.chat.ChatMsgStore.getInstance().getLastMsgId(friend));
        // A chat list opened afterwards shows the message text, and it is destroyed in finally.
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.chat.ChatListActivity> list =
                Robolectric.buildActivity(com.app.hero.ui.chat.ChatListActivity.class).setup();
        StartApp.settle();
        try {
            assertTrue(screen(list.get()), screen(list.get()).contains("今晚一起合唱吗"));
        } finally {
            list.pause().stop().destroy();
        }
    }

    @Test
    public void aReplyFromTheLongPollShowsInTheOpenChatAndTheList() throws Exception {
        String me = signUp("Sorrel");
        String friend = signUp("Teak");
        become(me);
        app.chat.ChatMsgStore.getInstance().init(me);
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.chat.ChatListActivity> list =
                Robolectric.buildActivity(com.app.hero.ui.chat.ChatListActivity.class).setup();
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.chat.MsgContentActivity> chat =
                Robolectric.buildActivity(com.app.hero.ui.chat.MsgContentActivity.class,
                        new Intent().putExtra("peerId", friend).putExtra("peerName", "Teak")).setup();
        StartApp.settle();
        // Before anything is sent, the list shows its empty text.
        assertTrue(screen(list.get()), screen(list.get()).contains("No chats yet"));
        app.config.MsgPushService.running = true;
        Thread poll = new Thread(() -> new app.api.ChatManager().startPushMsg(me, "0"));
        poll.start();
        Thread.sleep(500);

        // The friend writes to me directly through the chat manager; code 0 means the server
        // accepted it.
        model.ChatMessage line = new model.ChatMessage();
        line.setUserId(friend);
        line.setType(1);
        line.setContent("晚上一起唱歌吧");
        assertEquals(0, new app.api.ChatManager().sendChatMsg(line, me).getCode());
        poll.join(12000);
        StartApp.settle();
        try {
            // The open chat shows the line prefixed by the sender's name, and the list replaces
            // its empty text with the message.
            assertTrue(screen(chat.get()), screen(chat.get()).contains("Teak: 晚上一起唱歌吧"));
            assertTrue(screen(list.get()), screen(list.get()).contains("晚上一起唱歌吧"));
            assertFalse(screen(list.get()), screen(list.get()).contains("No chats yet"));
            // The chat is read from the list; the list opened again counts only the next message.
            ((ListView) list.get().findViewById(com.app.hero.ui.R.id.lvMsg)).performItemClick(null, 0, 0);
            list.pause().stop().destroy();
            // One more message after the chat was read leaves an unread count of exactly 1 on the
            // reopened list's first row.
            assertEquals(0, new app.api.ChatManager().sendChatMsg(line, me).getCode());
            list = Robolectric.buildActivity(com.app.hero.ui.chat.ChatListActivity.class).setup();
            StartApp.settle();
            assertEquals(screen(list.get()), "1", unread(list.get()));
        } finally {
            // The push flag is turned off and both activities are destroyed even when an assertion
            // fails.
            app.config.MsgPushService.running = false;
            chat.pause().stop().destroy();
            list.pause().stop().destroy();
        }
    }

    @Test
    public void chatPushStartsOnTheFirstResumeAfterSignIn() throws Exception {
        String me = signUp("Linden");
        String friend = signUp("Maple");
        // Only this manager may fetch the chats: the app's own push service stops.
        app.config.MsgPushService.stopService();
        // The first resume happens with no user current. The second, after sign-in and a sent
        // message, is the one expected to start the push.
        UserSession.getInstance().setCurrentUserId(null);
        app.api.ChatManager chats = new app.api.ChatManager();
        chats.resume();

        become(me);
        app.chat.ChatMsgStore.getInstance().init(me);
        model.ChatMessage line = new model.ChatMessage();
        line.setUserId(friend);
        line.setType(1);
        line.setContent("明天一起唱吧");
        assertEquals(0, new app.api.ChatManager().sendChatMsg(line, me).getCode());
        chats.resume();
        // Waits up to 50 checks 100 ms apart (5 seconds) for a last message id to be stored, and
        // stops the push before asserting.
        for (int i = 0; i < 50 && app.chat.ChatMsgStore.getInstance().getLastMsgId(me) == null; i++) {
            Thread.sleep(100);
        }
        chats.stopPush();
        assertNotNull(app.chat.ChatMsgStore.getInstance().getLastMsgId(me));
    }

    /** The unread count of the chat list's first row. */
    static String unread(Activity list) {
        // Tied to the row layout: the third child of row 0 is a group whose last child holds the
        // unread count.
        ViewGroup row = (ViewGroup) ((ListView) list.findViewById(com.app.hero.ui.R.id.lvMsg)).getChildAt(0);
        ViewGroup side = (ViewGroup) row.getChildAt(2);
        return ((TextView) side.getChildAt(side.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void theChatListFollowsAChangeOfUser() throws Exception {
        // Rowan writes once to cedar (100002), Hazel twice to birch (100003).
        model.ChatMessage line = new model.ChatMessage();
        line.setType(1);
        line.setUserId(signUp("Rowan"));
        line.setContent("一起唱吧");
        // The same message object is reused; its sender and text change before Hazel's two sends,
        // so 100003 ends up with two unread messages.
        assertEquals(0, new app.api.ChatManager().sendChatMsg(line, "100002").getCode());
        line.setUserId(signUp("Hazel"));
        line.setContent("明天见");
        for (int i = 0; i < 2; i++) {
            assertEquals(0, new app.api.ChatManager().sendChatMsg(line, "100003").getCode());
        }
        become("100002");
        // Cedar's list is only paused and stopped, so it is still alive underneath when birch
        // signs in; it is destroyed at the end.
        var cedars = Robolectric.buildActivity(com.app.hero.ui.chat.ChatListActivity.class).setup();
        LiveRoomsTest.await(() -> screen(cedars.get()).contains("一起唱吧"));
        cedars.pause().stop();

        // With cedar's list underneath, birch signs in on the ID screen (a first sign-in may ask for a second tap).
        app.util.Prefs.setAgreed(true);
        // Agreement is recorded before the login screen opens, and birch's password on the server
        // is set to the one typed below.
        server.Users.get("100003").password = "birch123";
        Activity login = open(com.app.hero.ui.account.AccountMailOrIDLoginActivity.class);
        ((TextView) login.findViewById(com.app.hero.ui.R.id.account_et)).setText("birch");
        StartApp.settle();
        ((TextView) login.findViewById(com.app.hero.ui.R.id.pwd_et_x)).setText("birch123");
        // At most two taps, each followed by a wait until the session's user id is 100003.
        for (int tap = 0; tap < 2 && !"100003".equals(UserSession.getInstance().getUserId()); tap++) {
            login.findViewById(com.app.hero.ui.R.id.login_btn).performClick();
            LiveRoomsTest.await(() -> "100003".equals(UserSession.getInstance().getUserId()));
        }
        var birchs = Robolectric.buildActivity(com.app.hero.ui.chat.ChatListActivity.class).setup();
        // Birch's new list shows Hazel's text and not cedar's, and it counts 2 unread from the two
        // sends.
        LiveRoomsTest.await(() -> screen(birchs.get()).contains("明天见"));
        assertTrue(screen(birchs.get()), screen(birchs.get()).contains("明天见") && !screen(birchs.get()).contains("一起唱吧"));
        assertEquals(screen(birchs.get()), "2", unread(birchs.get()));
        birchs.pause().stop().destroy();
        cedars.destroy();
    }

    @Test
    public void aBlacklistedUserCannotSend() throws Exception {
        String me = signUp("Sumac");
        String other = signUp("Tupelo");
        become(other);
        // The other user blacklists me while current, before me opens the chat.
        app.api.ServerApi.getInstance().addBlackList(other, me);
        become(me);
        Activity chat = open(com.app.hero.ui.chat.MsgContentActivity.class,
                new Intent().putExtra("peerId", other).putExtra("peerName", "Tupelo"));
        // A send to someone who has blacklisted me ends in the send-failed toast, and no own line
        // appears.
        EditText box = findFirst(chat.getWindow().getDecorView(), EditText.class);
        box.setText("在吗");
        click(chat.getWindow().getDecorView(), "发送");
        StartApp.settle();
        assertEquals("发送失败\n", toast());
        assertFalse(screen(chat), screen(chat).contains("我: 在吗"));
    }


    // ---- follow groups ----

    /** The names in the group editor's name boxes. */
    static String groupNames(Activity editor) {
        // Only visible name boxes are read, so rows with a hidden name box are left out.
        StringBuilder out = new StringBuilder();
        ViewGroup rows = editor.findViewById(com.app.hero.ui.R.id.lyRoot);
        for (int i = 0; i < rows.getChildCount(); i++) {
            EditText name = rows.getChildAt(i).findViewById(com.app.hero.ui.R.id.etGroupName);
            if (name.getVisibility() == View.VISIBLE) {
                out.append(name.getText()).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Clicks the create-group label, types into the name box of the row before the last one, where
     * the new row is read from, and taps save at the top right.
     */
    static void typeNewGroup(Activity editor, String name) throws Exception {
        assertTrue(click(editor.findViewById(com.app.hero.ui.R.id.lyRoot),
                editor.getString(com.app.hero.ui.R.string.create_group_name_str)));
        ViewGroup rows = editor.findViewById(com.app.hero.ui.R.id.lyRoot);
        EditText box = rows.getChildAt(rows.getChildCount() - 2).findViewById(com.app.hero.ui.R.id.etGroupName);
        box.setText(name);
        editor.findViewById(com.app.hero.ui.R.id.topRightLayout).performClick();
        StartApp.settle();
    }

    @Test
    public void followGroupsAreCreatedRefusedAndDeleted() throws Exception {
        become(signUp("Juniper"));
        Activity editor = open(com.app.hero.ui.talentspace.UserSpaceEditGroupActivity.class);
        // A group named like the built-in all label is refused with the name prompt, and the
        // editor stays open.
        typeNewGroup(editor, editor.getString(com.app.hero.ui.R.string.all_str));
        assertTrue(toast(), toast().contains(editor.getString(com.app.hero.ui.R.string.US_group_name_prompt)));
        assertFalse(editor.isFinishing());

        editor = open(com.app.hero.ui.talentspace.UserSpaceEditGroupActivity.class);
        // A new name is saved and closes the editor; reopened, the editor shows it as the only
        // group.
        typeNewGroup(editor, "夜猫合唱团");
        assertTrue(editor.isFinishing());
        editor = open(com.app.hero.ui.talentspace.UserSpaceEditGroupActivity.class);
        assertEquals("夜猫合唱团\n", groupNames(editor));

        ViewGroup rows = editor.findViewById(com.app.hero.ui.R.id.lyRoot);
        // Deleting that row and saving closes the editor; reopened, it has no groups left.
        rows.getChildAt(rows.getChildCount() - 2).findViewById(com.app.hero.ui.R.id.ivGroupDelete).performClick();
        editor.findViewById(com.app.hero.ui.R.id.topRightLayout).performClick();
        StartApp.settle();
        assertTrue(editor.isFinishing());
        editor = open(com.app.hero.ui.talentspace.UserSpaceEditGroupActivity.class);
        assertEquals("", groupNames(editor));
    }

    // ---- chat backgrounds, settings, files, family chats ----

    @Test
    public void aChatBackgroundIsPickedFromTheServersList() throws Exception {
        String me = signUp("Cypress");
        String friend = signUp("Hemlock");
        become(me);
        // background_type 2 with the friend's id sets a background for this pair. Clicking the
        // select row starts the chooser, whose intent is opened next.
        Activity setup = open(com.app.hero.ui.SetupChatBackgroundActivity.class,
                new Intent().putExtra("background_type", 2).putExtra("userId", friend));
        setup.findViewById(com.app.hero.ui.R.id.select_chat_background_layout).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(setup).getNextStartedActivity();
        assertNotNull(next);
        Activity chooser = open(com.app.hero.ui.live.ChooseBackgroundImageActivity.class, next);
        androidx.recyclerview.widget.RecyclerView grid = findFirst(chooser.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The grid is measured and laid out at 480 by 800 by hand, so that it creates child views
        // to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Clicking the second of three backgrounds finishes the chooser and stores that file's
        // path for the pair.
        grid.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        assertTrue(app.chat.ChatBackgroundStore.getUserPairBackground(me, friend).endsWith("/people/chatbg/海风.png"));
    }

    @Test
    public void privateChatSettingLimitsWhoMayWrite() throws Exception {
        String me = signUp("Sequoia");
        String stranger = signUp("Baobab");
        become(me);
        app.api.ChatManager chat = new app.api.ChatManager();
        // The setting starts at "1". Setting "2" answers o "0"; the value "9" answers o "1" and
        // leaves the stored value at "2".
        org.json.JSONObject config = (org.json.JSONObject) chat.getPrivateChatConfig().payload;
        assertEquals("1", config.getJSONObject("data").getString("selected"));
        assertEquals("0", ((org.json.JSONObject) chat.updatePrivateChatSet("2").payload).getString("o"));
        assertEquals("1", ((org.json.JSONObject) chat.updatePrivateChatSet("9").payload).getString("o"));
        assertEquals("2", ((org.json.JSONObject) chat.getPrivateChatConfig().payload).getJSONObject("data").getString("selected"));

        model.ChatMessage line = new model.ChatMessage();
        line.setUserId(stranger);
        line.setType(1);
        line.setContent("你好");
        app.chat.model.ChatResult refused = chat.sendChatMsg(line, me);
        assertEquals(3, refused.getCode());
        new u9.AttentionApi().addAttention(me, stranger);
        assertEquals(0, chat.sendChatMsg(line, me).getCode());
    }

    @Test
    public void aVoiceFileIsUploadedForTheChat() throws Exception {
        // A generated tone is written to a temp WAV file and uploaded, and the URL in the result
        // must serve exactly the same bytes.
        java.io.File voice = java.io.File.createTempFile("voice", ".wav");
        byte[] tone = server.Media.wav(440, 0.2);
        java.nio.file.Files.write(voice.toPath(), tone);
        app.gift2.ChatFileResult sent = app.live.LiveManager.getInstance().uploadChatFile(1, voice.getAbsolutePath(), 1);
        assertEquals(0, sent.code);
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(sent.url).openConnection();
        try (java.io.InputStream in = get.getInputStream()) {
            assertTrue(java.util.Arrays.equals(tone, in.readAllBytes()));
        }
        // A path with no file behind it gives a null result instead of a result with a failure
        // code.
        assertNull(app.live.LiveManager.getInstance().uploadChatFile(1, voice.getAbsolutePath() + ".gone", 1));
    }

    @Test
    public void aFamilyGroupChatIsCreated() throws Exception {
        String me = signUp("Rowan2");
        become(me);
        // Family 7001 answers "0"; family 0 gets the does-not-exist text.
        assertEquals("0", app.api.ChatManager.getInstance().createGroupChat(me, "7001"));
        assertEquals("家族不存在", app.api.ChatManager.getInstance().createGroupChat(me, "0"));
    }

    // ---- mailbox ----

    @Test
    public void mailboxRewardsOneAndAllAndThanksTheSender() throws Exception {
        String me = signUp("Cherry");
        become(me);
        Activity box = open(com.app.hero.ui.market.MyMailBoxActivity.class);
        ListView mails = box.findViewById(com.app.hero.ui.R.id.lvContent);
        // The mail list shows the gift mail together with its sender and note.
        assertTrue(screen(box), screen(box).contains("合唱邀请的回礼 Birch 谢谢你陪唱"));

        // Clicking the 5 in the list claims that reward, so the user's gold becomes 5.
        assertTrue(click(mails, "5"));
        StartApp.settle();
        assertEquals(5, app.notify.MessageManager.getInstance().getGold(me));
        // After the 30 is clicked, the dialog reports the thanks mail as sent. Sending the same
        // thanks again on the server answers 1.
        assertTrue(click(mails, "30"));
        StartApp.settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(box.getString(com.app.hero.ui.R.string.send_thanks_mail_succ)));
        assertEquals(1, new app.api.LiveApiClient().sendThanksMail(me, "100003", "1"));

        // Claiming all raises the coins to at least 130. A second claim-all finds nothing and
        // shows the no-reward toast.
        click(box.getWindow().getDecorView(), box.getString(com.app.hero.ui.R.string.get_all_reward));
        StartApp.settle();
        assertTrue(app.notify.MessageManager.getInstance().getCoins(me) >= 130);
        click(box.getWindow().getDecorView(), box.getString(com.app.hero.ui.R.string.get_all_reward));
        StartApp.settle();
        assertEquals(box.getString(com.app.hero.ui.R.string.get_no_reward) + "\n", toast());
    }

    // ---- relations ----

    @Test
    public void aCpInviteIsSentAcceptedShownAndRelieved() throws Exception {
        String me = signUp("Fir");
        String friend = signUp("Pine");
        become(me);
        new u9.AttentionApi().addAttention(me, friend);
        // intimacyType 1 lists the follows as invitation candidates. The list is laid out by hand
        // so that row 0 exists.
        Activity pick = open(com.app.hero.ui.me.SelInvitationUserActivity.class, new Intent().putExtra("intimacyType", 1));
        androidx.recyclerview.widget.RecyclerView follows = findFirst(pick.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class);
        follows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        follows.layout(0, 0, 480, 800);
        assertTrue(texts(follows), texts(follows).contains("Pine"));
        View invite = follows.getChildAt(0).findViewById(com.app.hero.ui.R.id.invitationBtn);
        // The first invite is sent; the second is refused because one is already waiting.
        invite.performClick();
        StartApp.settle();
        assertEquals("邀请已发送\n", toast());
        invite.performClick();
        StartApp.settle();
        assertEquals("已经邀请过了，等待对方回应\n", toast());

        // As the friend, judgeRelation with me answers what 0 and an invite to me is created. Me
        // then accepts its inviteId once, and a second handling is refused.
        become(friend);
        app.relation2.RelationManager relations = new app.relation2.RelationManager();
        assertEquals(0, relations.judgeRelation(me, 1, 0).what);
        java.util.Map<?, ?> sent = (java.util.Map<?, ?>) relations.inviteRelation(1, me, 0).obj;
        become(me);
        assertEquals("已同意邀请", relations.handleInvite(String.valueOf(sent.get("inviteId")), 1, 1).obj);
        assertEquals("邀请已处理", relations.handleInvite(String.valueOf(sent.get("inviteId")), 1, 1).obj);
        // My relation info lists Pine as the first item of the first card.
        java.util.List<?> cards = (java.util.List<?>) relations.getUserRelationInfo(me).get("list");
        assertEquals("Pine", ((config.RankInfo) cards.get(0)).getItems().get(0).nickname);

        // A relation nickname can be set while the relation holds. After relieving it, both that
        // call and a second relieve answer that there is no such relation.
        assertEquals(0, relations.setRelationNickname(me, friend, 1, 2).what);
        assertEquals("解除成功!", relations.relieveRelation(1, friend).obj);
        assertEquals("你们还没有这个关系", relations.setRelationNickname(me, friend, 1, 2).obj);
        assertEquals("你们还没有这个关系", relations.relieveRelation(1, friend).obj);
    }

    // ---- a user's space, level, tasks, sign-in ----

    @Test
    public void aUsersSpaceShowsTheirLevelFansAndFollows() throws Exception {
        String singer = signUp("Laurel");
        String fan = signUp("Myrtle");
        become(fan);
        new u9.AttentionApi().addAttention(fan, singer);
        // Laurel's space shows one fan and no follows, from Myrtle's single follow.
        Activity space = open(com.app.hero.ui.talentspace.UserSpaceInfoActivity.class, new Intent().putExtra("userId", singer));
        assertTrue(screen(space), screen(space).contains("Laurel"));
        assertTrue(screen(space), screen(space).contains("粉丝 1   关注 0"));

        // An id the server does not know ends in the load-failed toast.
        open(com.app.hero.ui.talentspace.UserSpaceInfoActivity.class, new Intent().putExtra("userId", "909090"));
        assertEquals("加载用户信息失败\n", toast());

        // A generated PNG is uploaded as the space background, and the returned URL serves the
        // same bytes. For an unknown user the upload answers the user-missing text.
        java.io.File picture = java.io.File.createTempFile("space", ".png");
        byte[] png = server.Media.png(32, 18, 0x228844);
        java.nio.file.Files.write(picture.toPath(), png);
        model.ApiResult uploaded = app.api.ServerApi.getInstance().uploadTalentSpaceBg(singer, picture.getAbsolutePath());
        assertEquals(0, uploaded.code);
        try (java.io.InputStream in = new java.net.URL(uploaded.data).openStream()) {
            assertTrue(java.util.Arrays.equals(png, in.readAllBytes()));
        }
        assertEquals("用户不存在", app.api.ServerApi.getInstance()
                .uploadTalentSpaceBg("909090", picture.getAbsolutePath()).message);
    }

    @Test
    public void theLevelCardCountsWhatTheUserDid() throws Exception {
        String me = signUp("Olive");
        // Two new users follow Olive, so she has two fans before the card opens.
        for (int i = 0; i < 2; i++) {
            String fan = signUp("Fan" + i);
            new u9.AttentionApi().addAttention(fan, me);
        }
        become(me);
        Activity card = open(com.app.hero.ui.me.MyKtvLevelStatisticsActivity.class);
        assertEquals("Olive", ((TextView) card.findViewById(com.app.hero.ui.R.id.user_name_tv)).getText().toString());
        androidx.recyclerview.widget.RecyclerView rows = card.findViewById(com.app.hero.ui.R.id.info_recyclerView);
        // The card has five rows. The first level update succeeds with 20 experience and level
        // "2"; an immediate second update answers code "2".
        assertEquals(5, rows.getAdapter().getItemCount());
        model.LevelResult up = new app.api.LiveApiClient().updateUserLevel(me);
        assertEquals("0", up.getCode());
        assertEquals(20, up.getCurrentExp());
        assertEquals("2", up.getLevel());
        assertEquals("2", new app.api.LiveApiClient().updateUserLevel(me).getCode());

        // An unknown current user makes the card show the user-missing toast.
        become("808080");
        open(com.app.hero.ui.me.MyKtvLevelStatisticsActivity.class);
        assertEquals("用户不存在\n", toast());
    }

    // ---- no-see list, QR code, leaderboards ----

    @Test
    public void aRoomIsTakenOffTheNoSeeList() throws Exception {
        // Seeded user 100001 already has rooms on the no-see list. Row 0's remove button is
        // clicked and confirmed in the dialog.
        become("100001");
        Activity list = open(com.app.hero.ui.kotlin.user_privacy.NoSeeHimRoomListActivity.class);
        androidx.recyclerview.widget.RecyclerView rooms = list.findViewById(com.app.hero.ui.R.id.no_see_list_view);
        rooms.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 480, 800);
        assertTrue(texts(rooms), texts(rooms).contains("午夜电台"));
        rooms.getChildAt(0).findViewById(com.app.hero.ui.R.id.no_see_him_info_remove).performClick();
        clickInDialog("确认");
        // Afterwards, the call for room 7001 and user 100001 answers that the room is not blocked.
        Holder again = new app.api.ChatManager().changeNoState("7001", "80011", "100001");
        assertEquals("没有屏蔽这个K歌房", again.label);
        // The list opened again holds 2 rooms.
        list = open(com.app.hero.ui.kotlin.user_privacy.NoSeeHimRoomListActivity.class);
        rooms = list.findViewById(com.app.hero.ui.R.id.no_see_list_view);
        assertEquals(2, rooms.getAdapter().getItemCount());
    }

    @Test
    public void theQrCodeCardOfAUsersSpace() throws Exception {
        String me = signUp("Chestnut");
        become(me);
        // type 1 with the user's own id as familyId builds a user card: the image view gets a
        // drawable and the nickname shows.
        Activity card = open(com.app.hero.ui.family.QRCodeActivity.class,
                new Intent().putExtra("type", 1).putExtra("familyId", me));
        assertNotNull(((android.widget.ImageView) card.findViewById(com.app.hero.ui.R.id.QrCode_iv)).getDrawable());
        assertTrue(screen(card), screen(card).contains("Chestnut"));

        // An unknown id gives the QR request error toast.
        open(com.app.hero.ui.family.QRCodeActivity.class, new Intent().putExtra("type", 1).putExtra("familyId", "707070"));
        assertEquals("请求二维码错误\n", toast());
    }

    @Test
    public void petRanksAndTheMostPlayedBoard() throws Exception {
        become("100002");
        Activity pets = open(com.app.hero.ui.talentsquare.TalentPetRankActivity.class);
        assertTrue(screen(pets), screen(pets).contains("晚风信笺"));
        // Rank types 3 and 4 return lists; type 9 returns null.
        java.util.ArrayList<model.PetRankItem> all = new app.api.TalentBangRepository().getPetRecordRank(3, 1, 20);
        assertEquals("月光渡口", all.get(0).getSongName());
        assertEquals(nick("100003"), new app.api.TalentBangRepository().getPetRecordRank(4, 1, 20).get(0).getNickName());
        assertNull(new app.api.TalentBangRepository().getPetRecordRank(9, 1, 20));

        // The "more" board's XML page, read by its own SAX handler (android.util.Xml's native Expat
        // parser is missing under Robolectric, so the screen itself cannot parse it here).
        Activity square = open(com.app.hero.ui.talentsquare.TalentAllBangActivity.class, new Intent()
                .putExtra("TALENT_SQUARE_HEAD_INFO", new java.util.ArrayList<>(java.util.List.of(board("人气作品",
                        server.Server.base() + "/people/bang/played.xml")))));
        // Clicking the board row starts the board screen with its XML URL in the url extra.
        ListView boards = square.findViewById(com.app.hero.ui.R.id.lv_all);
        assertTrue(texts(boards), texts(boards).contains("人气作品"));
        boards.performItemClick(boards.getChildAt(0), 0, 0);
        Intent more = org.robolectric.Shadows.shadowOf(square).getNextStartedActivity();
        assertEquals(server.Server.base() + "/people/bang/played.xml", more.getStringExtra("url"));

        // The same page is fetched by POST for page 1 with a page size of 2, and the app's record
        // handler reads exactly two rows.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                server.Server.base() + "/people/bang/played.xml").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("page=1&page_size=2".getBytes());
        app.parser.RecordXmlHandler rows = new app.parser.RecordXmlHandler();
        javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(post.getInputStream(), rows);
        assertEquals(2, rows.getResult().size());
        assertEquals("山间小路", rows.getResult().get(0).getSongName());
        assertEquals(nick("100002"), rows.getResult().get(0).getNickName());
    }

    /** On a tall screen the week list shows its footer; the next tab's list lays out its own. */
    @Test
    public void anotherPetRankTabLeavesTheWeekListItsFooter() throws Exception {
        become("100002");
        // A 3000dp tall screen lets the whole week list, footer included, be laid out at once.
        RuntimeEnvironment.setQualifiers("+h3000dp");
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.talentsquare.TalentPetRankActivity> pets =
                Robolectric.buildActivity(com.app.hero.ui.talentsquare.TalentPetRankActivity.class).setup();
        StartApp.settle();
        try {
            ListView week = pets.get().findViewById(com.app.hero.ui.R.id.weekPetListView);
            // After switching to the total tab, that list shows its rows, and the week list's last
            // child still has the week list as its parent.
            pets.get().findViewById(com.app.hero.ui.R.id.iv_toteRank).performClick();
            StartApp.settle();
            assertTrue(screen(pets.get()), texts(pets.get().findViewById(com.app.hero.ui.R.id.totePetListView)).contains("月光渡口"));
            assertEquals(week, week.getChildAt(week.getChildCount() - 1).getParent());
        } finally {
            pets.pause().stop().destroy();
            StartApp.settle();
        }
    }

    // ---- star songs, home page ----

    @Test
    public void starSongsListRewardsAndFootMarks() throws Exception {
        become("100002");
        Activity stars = open(com.app.hero.ui.market.StarSongActivity.class);
        assertTrue(screen(stars), screen(stars).contains("山间小路"));
        // Record 6001's reward pays 20 the first time and null the second. Claiming all for 100003
        // pays 50 first.
        app.notify.MessagePoller poller = new app.notify.MessagePoller();
        assertEquals(20, poller.receiveReward("100002", "6001").get(0).getAmount());
        assertNull(poller.receiveReward("100002", "6001"));
        assertEquals("月光渡口", poller.requestFootprints(1).getItems().get(0).getRecordName());
        assertEquals(50, new app.api.LiveApiClient().receiveAllStarReward("100003").get(0).getAmount());
    }

    @Test
    public void theStarDialogListsThePostersAndStartingWantsAnOwnedPoster() throws Exception {
        become("100002");
        model.AlbumItem record = new model.AlbumItem();
        record.setRecordId("7003");
        record.setRecordName("山间小路");
        // Opening with a record shows the star dialog. The first poster row shows a count of zero,
        // and the dialog has three poster rows.
        Activity stars = open(com.app.hero.ui.market.StarSongActivity.class, new Intent().putExtra("RECODE_INFO", record));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView posters = dialog.findViewById(com.app.hero.ui.R.id.lvStarPosters);
        assertEquals("小喇叭海报 x0", posters.getAdapter().getItem(0));
        assertEquals(3, posters.getAdapter().getCount());

        // Starting with the zero-count poster checked is refused with the not-enough toast, and
        // the dialog stays open.
        posters.setItemChecked(0, true);
        dialog.findViewById(com.app.hero.ui.R.id.btnStartStar).performClick();
        StartApp.settle();
        assertEquals("海报数量不足\n", toast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theFollowedSingerIsUnfollowedFromThePlayer() throws Exception {
        String me = signUp("Juniper");
        become(me);
        // Every media player reports a 3000 ms length with no preparation delay, so the player
        // screen can prepare a song without real audio.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity space = open(com.app.hero.ui.talentspace.UserSpaceInfoActivity.class, new Intent().putExtra("userId", "100002"));
        com.app.hero.ui.onlineplayer.OnlinePlayerActivity player = SongScreensTest.player(space, "7003");
        // The first tap follows 100002, so a direct follow afterwards answers 2, already followed.
        player.findViewById(com.app.hero.ui.R.id.attent_btn).performClick();
        StartApp.settle();
        assertEquals(2, new u9.AttentionApi().addAttention(me, "100002").code);

        // The second tap opens the group dialog, whose neutral button unfollows. The API then
        // answers "1", as there is nothing left to cancel.
        player.findViewById(com.app.hero.ui.R.id.attent_btn).performClick();
        android.app.AlertDialog groups = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        groups.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        StartApp.settle();
        assertEquals(player.getString(com.app.hero.ui.R.string.cancel_attent_succ) + "\n", toast());
        assertEquals("1", new u9.AttentionApi().cancelAttention(me, "100002", "100002"));
    }

    @Test
    public void theHomePageShowsFollowsRecordingsByGroup() throws Exception {
        String me = signUp("Ginkgo");
        become(me);
        new u9.AttentionApi().addAttention(me, "100003");
        new u9.AttentionApi().addAttention(me, "100002");
        // A new group (id -1) is saved, and then 100003 is put into it by name.
        app.group.GroupInfo group = new app.group.GroupInfo("-1", "老友", false, 3);
        assertTrue(app.api.GroupManager.getInstance().updateGroups(new java.util.ArrayList<>(java.util.List.of(group))));
        java.util.ArrayList<String> names = new java.util.ArrayList<>(java.util.List.of("老友"));
        assertTrue(new u9.AttentionApi().upload(names, "100003"));

        // Unfiltered, the home page holds 3 records at index 1 and the group names at index 3.
        // Filtered by the group, the first record is 100003's. Putting the unfollowed 100001 into
        // the group fails.
        Object[] all = app.api.ServerApi.getInstance().getHomePageInfo(me, 1, 1, 20, "0", null);
        assertEquals(3, ((java.util.List<?>) all[1]).size());
        assertEquals(java.util.List.of("老友"), all[3]);
        Object[] friends = app.api.ServerApi.getInstance().getHomePageInfo(me, 1, 1, 20, "0", "老友");
        assertEquals(nick("100003") + "唱了《月光渡口》", ((model.ShareRecord) ((java.util.List<?>) friends[1]).get(0)).getContent());
        assertFalse(new u9.AttentionApi().upload(names, "100001"));
    }

    @Test
    public void aFriendFoundInTheChatSearchOpensTheChat() throws Exception {
        String me = signUp("Quince");
        become(me);
        Activity find = open(com.app.hero.ui.chat.ChatFindFriendActivity.class);
        EditText query = find.findViewById(com.app.hero.ui.R.id.queryEdit);
        // A single space counts as empty and is refused with the enter-content toast.
        query.setText(" ");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        assertTrue(toast(), toast().contains(find.getString(com.app.hero.ui.R.string.please_enter_search_content)));

        // Searching 100002's account lists that user first, and clicking the row starts a chat
        // with peerId 100002.
        query.setText(server.Users.get("100002").account);
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        ListView rows = find.findViewById(android.R.id.list);
        assertTrue(friendRows(rows), friendRows(rows).startsWith(nick("100002") + "\n"));
        rows.getChildAt(0).performClick();
        StartApp.settle();
        Intent chat = org.robolectric.Shadows.shadowOf(find).getNextStartedActivity();
        assertEquals(com.app.hero.ui.chat.MsgContentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100002", chat.getStringExtra("peerId"));

        // Finding yourself and clicking the row is refused with the no-chat-with-self toast.
        query.setText("quince");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        rows.getChildAt(0).performClick();
        StartApp.settle();
        assertEquals(find.getString(com.app.hero.ui.R.string.msg_no_of_self) + "\n", toast());
    }

    @Test
    public void theFriendPickerListsFollowsAndRecommendations() throws Exception {
        String me = signUp("Tamarind");
        become(me);
        new u9.AttentionApi().addAttention(me, "100003");
        Activity pick = open(com.app.hero.ui.chat.ChatFriendPickAcitivity.class);
        assertEquals(nick("100003") + "\n", friendRows(pick.findViewById(com.app.hero.ui.R.id.myAttentionListView)));
        // The tab switch reads where the button is touched: x just past three quarters of the
        // screen width picks the recommend side, and x 1 goes back to the follows.
        float right = com.app.hero.ui.context.ScreenAdapter.screenWidth * 0.75f + 1;
        pick.findViewById(com.app.hero.ui.R.id.selectBtn).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, right, 5, 0));
        StartApp.settle();
        String recommended = friendRows(pick.findViewById(com.app.hero.ui.R.id.recommandFriListView));
        // The recommendations start with 100001 and 100002 and leave out the followed 100003.
        assertTrue(recommended, recommended.startsWith(nick("100001") + "\n" + nick("100002") + "\n"));
        assertFalse(recommended, java.util.Arrays.asList(recommended.split("\n")).contains(nick("100003")));

        // a followed friend's row opens the chat under the friend's name
        pick.findViewById(com.app.hero.ui.R.id.selectBtn).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 5, 0));
        // Back on the follows tab, the first row's click starts a chat. That intent is opened, and
        // the chat screen's first text must be the friend's nickname.
        StartApp.settle();
        ((ListView) pick.findViewById(com.app.hero.ui.R.id.myAttentionListView)).getChildAt(0).performClick();
        StartApp.settle();
        Activity chat = open(com.app.hero.ui.chat.MsgContentActivity.class, org.robolectric.Shadows.shadowOf(pick).getNextStartedActivity());
        assertTrue(screen(chat), screen(chat).startsWith(nick("100003") + "\n"));
    }

    /**
     * Builds the board entry the all-boards screen reads from its extra: id "1", type 1, and the
     * given name and URL.
     */
    static model.GoogleBillingHelper board(String name, String url) {
        model.GoogleBillingHelper board = new model.GoogleBillingHelper();
        board.setId("1");
        board.setType(1);
        board.setName(name);
        board.setUrl(url);
        return board;
    }

    /**
     * Depth-first search that includes root itself, returning the first view of the type, or null
     * when there is none.
     */
    static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void finishedTasksAreClaimedFromTheirRowsAndAnUnfinishedOneIsRefused() throws Exception {
        String me = signUp("Hornbeam");
        become(me);
        // Three follows finish the follow task and one follower finishes the fan task; the
        // private-message task stays at 0 of 5.
        String[] follows = {signUp("C1"), signUp("C2"), signUp("C3")};
        for (String id : follows) {
            new u9.AttentionApi().addAttention(me, id);
        }
        new u9.AttentionApi().addAttention(signUp("C4"), me);
        Activity tasks = open(com.app.hero.ui.market.AchieveActivity.class);
        View root = tasks.getWindow().getDecorView();
        assertTrue(screen(tasks), screen(tasks).contains("关注3位歌友  3 / 3") && screen(tasks).contains("发出5条私信  0 / 5"));
        // the follow task, listed as finished, is no longer finished when claimed
        new u9.AttentionApi().cancelAttention(me, follows[0], "");
        // The claim is made after one unfollow, so the follow count is checked again and the claim
        // is refused.
        assertTrue(screen(tasks), click(root, "领取"));
        StartApp.settle();
        assertEquals("任务未完成\n", toast());

        // With the follow restored, the two finished tasks are claimed one after the other. Then
        // no claim button is left, and the fan task shows 1 / 1.
        new u9.AttentionApi().addAttention(me, follows[0]);
        assertTrue(click(root, "领取"));
        StartApp.settle();
        assertTrue(screen(tasks), click(root, "领取"));
        StartApp.settle();
        assertFalse(screen(tasks), screen(tasks).contains("领取"));
        assertTrue(screen(tasks), screen(tasks).contains("拥有1位粉丝  1 / 1"));
        tasks.finish();
    }
}
