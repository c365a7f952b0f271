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

/**
 * The people jobs of the app (S4) against the backend's replacement: each test signs up users of its
 * own on the server, makes one current as the account switch does, and works the screens.
 */
@RunWith(AppTestRunner.class)
public class PeopleJobsTest {

    @Before
    public void startApp() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
        StartApp.settle();
    }

    /** A new account on the server with the nickname. */
    static String signUp(String nickname) {
        server.Users.User user = server.Users.create();
        user.nickname = nickname;
        user.account = nickname.toLowerCase();
        return user.id;
    }

    /** Makes the user current, as AccountManagerActivity's account switch does. */
    static void become(String userId) {
        UserSession.getInstance().switchUser(userId);
    }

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

        assertEquals(0, api.addAttention(me, other).code);
        assertEquals(2, api.addAttention(me, other).code);
        Activity list = open(com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity.class,
                new Intent().putExtra("type", 1).putExtra("user_id", me));
        assertTrue(screen(list), screen(list).contains("Willow"));

        assertEquals("0", api.cancelAttention(me, other, other));
        assertEquals("1", api.cancelAttention(me, other, other));
        list = open(com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity.class,
                new Intent().putExtra("type", 1).putExtra("user_id", me));
        assertFalse(screen(list), screen(list).contains("Willow"));
    }

    @Test
    public void removingAFanFromTheFansList() throws Exception {
        String me = signUp("Elm");
        String fan = signUp("Hazel");
        become(fan);
        new u9.AttentionApi().addAttention(fan, me);
        become(me);
        Activity list = open(com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity.class,
                new Intent().putExtra("type", 2).putExtra("user_id", me));
        assertTrue(screen(list), screen(list).contains("Hazel"));

        ListView rows = list.findViewById(android.R.id.list);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        clickInDialog(list.getResources().getStringArray(com.app.hero.ui.R.array.TAF_remove_fans_menu)[0]);
        clickInDialog("确定");

        assertTrue(toast(), toast().contains(list.getString(com.app.hero.ui.R.string.del_succ)));
        assertFalse(screen(list), screen(list).contains("Hazel"));
    }

    @Test
    public void remarkNameIsShownForAFollowAndRefusedForOthers() throws Exception {
        String me = signUp("Ash");
        String followed = signUp("Rowan");
        String stranger = signUp("Yew");
        become(me);
        new u9.AttentionApi().addAttention(me, followed);

        assertNull(app.api.GroupManager.getInstance().setAttentionRemark(followed, "小楸"));
        assertEquals("只能给关注的人设置备注名", app.api.GroupManager.getInstance().setAttentionRemark(stranger, "路人"));
        Activity list = open(com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity.class,
                new Intent().putExtra("type", 1).putExtra("user_id", me));
        assertTrue(screen(list), screen(list).contains("小楸"));
    }

    @Test
    public void findFriendsByATypedWordAndTheDefaultList() throws Exception {
        String me = signUp("Linden");
        signUp("Magnolia");
        become(me);
        Activity find = open(com.app.hero.ui.talentsquare.TalentFindFriendActivity.class);
        ListView rows = find.findViewById(android.R.id.list);
        assertTrue(friendRows(rows), friendRows(rows).contains("Maple\nCedar\nBirch\n"));
        assertTrue(friendRows(rows), friendRows(rows).contains("Magnolia"));

        EditText query = find.findViewById(com.app.hero.ui.R.id.queryEdit);
        query.setText("");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        assertTrue(toast(), toast().contains(find.getString(com.app.hero.ui.R.string.please_enter_search_content)));

        query.setText("magno");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
        assertEquals("Magnolia\n", friendRows(rows));
    }

    // ---- blacklist ----

    @Test
    public void blacklistAddCheckListAndRemove() throws Exception {
        String me = signUp("Spruce");
        String other = signUp("Larch");
        become(me);

        assertNull(app.api.ServerApi.getInstance().addBlackList(me, other));
        assertEquals("已在黑名单中", app.api.ServerApi.getInstance().addBlackList(me, other));
        become(other);
        try {
            app.bgmusic.BlackListManager.Companion.getInstance().checkBlacklist(me);
            throw new AssertionError("the blacklist check let a blacklisted user in");
        } catch (Exception e) {
            assertEquals("你已被对方加入黑名单", e.getMessage());
        }

        become(me);
        Activity list = open(com.app.hero.ui.talentspace.UserSpaceBlackListActivity.class);
        assertTrue(screen(list), screen(list).contains("Larch"));
        ListView rows = list.findViewById(com.app.hero.ui.R.id.blackListView);
        assertTrue(click(rows.getChildAt(0), list.getString(com.app.hero.ui.R.string.blacklist_remove)));
        StartApp.settle();
        assertFalse(screen(list), screen(list).contains("Larch"));
        become(other);
        app.bgmusic.BlackListManager.Companion.getInstance().checkBlacklist(me);
    }

    // ---- private chat ----

    @Test
    public void aSentTextReachesTheOtherUsersLongPoll() throws Exception {
        String me = signUp("Poplar");
        String friend = signUp("Alder");
        become(me);
        Activity chat = open(com.app.hero.ui.chat.MsgContentActivity.class,
                new Intent().putExtra("peerId", friend).putExtra("peerName", "Alder"));

        become(friend);
        app.chat.ChatMsgStore.getInstance().init(friend);
        app.config.MsgPushService.running = true;
        app.api.ChatManager receiver = new app.api.ChatManager();
        Thread poll = new Thread(() -> receiver.startPushMsg(friend, "0"));
        poll.start();
        Thread.sleep(500);

        EditText box = findFirst(chat.getWindow().getDecorView(), EditText.class);
        box.setText("今晚一起合唱吗");
        click(chat.getWindow().getDecorView(), "发送");
        StartApp.settle();
        poll.join(12000);
        app.config.MsgPushService.running = false;

        assertTrue(screen(chat), screen(chat).contains("我: 今晚一起合唱吗"));
        assertNotNull(app.chat.ChatMsgStore.getInstance().getLastMsgId(friend));
        Activity list = open(com.app.hero.ui.chat.ChatListActivity.class);
        assertTrue(screen(list), screen(list).contains("今晚一起合唱吗"));
    }

    @Test
    public void aBlacklistedUserCannotSend() throws Exception {
        String me = signUp("Sumac");
        String other = signUp("Tupelo");
        become(other);
        app.api.ServerApi.getInstance().addBlackList(other, me);
        become(me);
        Activity chat = open(com.app.hero.ui.chat.MsgContentActivity.class,
                new Intent().putExtra("peerId", other).putExtra("peerName", "Tupelo"));
        EditText box = findFirst(chat.getWindow().getDecorView(), EditText.class);
        box.setText("在吗");
        click(chat.getWindow().getDecorView(), "发送");
        StartApp.settle();
        assertEquals("发送失败\n", toast());
        assertFalse(screen(chat), screen(chat).contains("我: 在吗"));
    }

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
}
