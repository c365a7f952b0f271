/*
 * Robolectric tests that sign in seeded users, open the app's song screens through the
 * SongJobsTest helpers, tap through them and check what they show. Anything the app loads in the
 * background is awaited by sleeping 100 ms and calling StartApp.settle in a loop, with a bound on
 * the number of rounds. The static helpers player, lyric, barrages, clickRow and findList start
 * screens and read views or private fields by reflection. The tests share the MusicPlayer
 * singleton and the media info provider installed before each test.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.SongJobsTest.open;
import static start.SongJobsTest.shows;
import static start.SongJobsTest.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;

/** The song screens that SongJobsTest does not open, each run as a user would against the server. */
@RunWith(AppTestRunner.class)
public class SongScreensTest {

    /**
     * The app is initialised before settling so that settle runs the work initApp posts; the
     * provider then gives every media source a 3000 ms duration and no preparation delay, so any
     * address the app plays can prepare under the shadow player.
     */
    @Before
    public void start() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
        StartApp.settle();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Opens the player as a list screen does (startWithRecId) and waits for the work's lyric. */
    static OnlinePlayerActivity player(android.app.Activity from, String recordId) throws Exception {
        // startWithRecId only records the intent on from; opening it here takes the next started
        // intent, so two calls in a row each get their own screen.
        OnlinePlayerActivity.startWithRecId(from, recordId, false);
        OnlinePlayerActivity screen = open(OnlinePlayerActivity.class, shadowOf(from).getNextStartedActivity());
        // Waits at most 30 rounds of about 100 ms; the screen is returned even if no lyric ever
        // arrives, so the caller's assertions report the failure.
        for (int i = 0; i < 30 && lyric(screen) == null; i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        return screen;
    }

    /** The lyric lines the player's lyric view holds, null before they are loaded. */
    static app.data.LyricLine[] lyric(View root) throws Exception {
        // The lyric view keeps its parser in a private field; a null parser means the lyric has
        // not loaded yet.
        if (root instanceof OnlinePlayerLrcView) {
            java.lang.reflect.Field parser = OnlinePlayerLrcView.class.getDeclaredField("parser");
            parser.setAccessible(true);
            app.data.LrcParser loaded = (app.data.LrcParser) parser.get(root);
            return loaded == null ? null : loaded.getLines();
        }
        // Depth first through the children: a lyric view that is not yet loaded yields null, so
        // the search goes on to its siblings, and the first loaded view wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                app.data.LyricLine[] found = lyric(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the whole window from the decor view, so lyric views inside nested layouts are
     * found too.
     */
    static app.data.LyricLine[] lyric(OnlinePlayerActivity screen) throws Exception {
        return lyric(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    static java.util.List<model.BarrageItem> barrages(OnlinePlayerActivity screen) throws Exception {
        // Field.get returns the activity's own list object, so what a test reads is the list the
        // screen holds at that moment.
        java.lang.reflect.Field list = OnlinePlayerActivity.class.getDeclaredField("barrageList");
        list.setAccessible(true);
        return (java.util.List<model.BarrageItem>) list.get(screen);
    }

    @Test
    public void aFavouriteWorkPlaysOnlineWithItsLyricAndDanmakuAndADeletedOneIsRefused() throws Exception {
        // User 100003 posts a danmaku at 1500 ms on work 7001 with the pay secret; 100002 then
        // favourites that work so it appears as a row on the favourites screen.
        signIn("100003");
        new app.chorus.download.BarrageApi().addBarrage("100003", "7001", "好听", 1500, new app.api.LiveApiClient().getPaySecret());
        signIn("100002");
        new app.api.AccountApi().addFavorite("100002", "7001");
        com.app.hero.ui.me.MyFavoriteSongActivity favourites = open(com.app.hero.ui.me.MyFavoriteSongActivity.class);
        // Taps the first ▶ on the favourites list, which should start the shared MusicPlayer on
        // that row.
        SongJobsTest.texts(favourites.getWindow().getDecorView(), "\u25b6").get(0).performClick();
        // Polls for up to about 3 s until the player reports state 2, the value asserted next.
        for (int i = 0; i < 30 && player.MusicPlayer.getInstance().getPlayState() != 2; i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        assertEquals(2, player.MusicPlayer.getInstance().getPlayState());

        // Both player screens are started from the same favourites activity; each player call
        // takes its own started intent.
        OnlinePlayerActivity screen = player(favourites, "7001");
        assertTrue(shows(screen, "春天的信") && shows(screen, "Maple"));
        // trim drops surrounding whitespace from the lyric line, so only its words are compared.
        assertEquals("一封信写了三遍", lyric(screen)[0].text.trim());
        assertEquals("好听", barrages(screen).get(0).text);

        OnlinePlayerActivity other = player(favourites, "7003");
        assertTrue(shows(other, "海边的早晨") && shows(other, "Cedar"));
        assertEquals("潮水退到脚边", lyric(other)[0].text.trim());

        // Record 9999 is not among the seeded works; opening it should leave a showing dialog that
        // contains 作品已删除.
        OnlinePlayerActivity.startWithRecId(favourites, "9999", false);
        open(OnlinePlayerActivity.class, shadowOf(favourites).getNextStartedActivity());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal != null && refusal.isShowing() && !SongJobsTest.texts(refusal.getWindow().getDecorView(), "作品已删除").isEmpty());
    }

    @Test
    public void aDanmakuWithAnAmpersandIsKeptWhole() throws Exception {
        signIn("100003");
        app.chorus.download.BarrageApi api = new app.chorus.download.BarrageApi();
        // The text holds & and =, and it has to come back from the server unchanged and in one
        // piece.
        api.addBarrage("100003", "7002", "词 & 曲=好听", 1500, new app.api.LiveApiClient().getPaySecret());
        // Each item text is fenced by pipes, so the contains check below matches one whole item
        // and not part of one; the joined string is also the failure message.
        StringBuilder texts = new StringBuilder("|");
        for (model.BarrageItem item : api.getRecordBarrages("7002", "100003", 1).items) {
            texts.append(item.text).append('|');
        }
        assertTrue(texts.toString(), texts.toString().contains("|词 & 曲=好听|"));
    }

    @Test
    public void aBarrageSentOnThePlayerIsShownWhenTheWorkIsOpenedAgain() throws Exception {
        signIn("100002");
        android.app.Activity from = open(com.app.hero.ui.me.MyFavoriteSongActivity.class);
        OnlinePlayerActivity screen = player(from, "7003");
        android.widget.EditText edit = screen.findViewById(com.app.hero.ui.R.id.barrage_Edit);
        edit.setText("副歌真好");
        // Sends the danmaku through the editor's send action, as the keyboard's send key would.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        StartApp.settle();
        assertTrue(!SongJobsTest.toastShows("弹幕发送失败"));
        // get throws if no item with this text was added to the screen's list; its id is kept for
        // the second opening.
        String id = barrages(screen).stream().filter(b -> "副歌真好".equals(b.text)).findFirst().get().id;

        OnlinePlayerActivity again = player(from, "7003");
        // Matching on the same id shows the reopened screen got the danmaku back from the server,
        // not only from the earlier screen.
        assertTrue(barrages(again).stream().anyMatch(b -> "副歌真好".equals(b.text) && b.id.equals(id)));
    }

    @Test
    public void exportingOnesOwnWorkTellsANonVipUserWhy() throws Exception {
        signIn("100001");
        OnlinePlayerActivity screen = player(open(com.app.hero.ui.me.MyFavoriteSongActivity.class), "7001");
        // The more button opens a dialog of actions, and 导出歌曲 is picked from it by its text.
        screen.findViewById(com.app.hero.ui.R.id.moreBtn).performClick();
        SongJobsTest.clickInDialog("导出歌曲");
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing() && !SongJobsTest.texts(refusal.getWindow().getDecorView(), "非VIP").isEmpty());
    }

    @Test
    public void singThisSongOnThePlayerDownloadsTheWorksSong() throws Exception {
        signIn("100001");
        app.chorus.download.UserSession.getInstance().saveLoginToken("100001", 1, 0);   // as a sign-in keeps it
        OnlinePlayerActivity screen = player(open(com.app.hero.ui.me.MyFavoriteSongActivity.class), "7003");
        // This tap starts another activity whose class is read from the intent's component, so the
        // test opens whatever screen the player starts.
        screen.findViewById(com.app.hero.ui.R.id.privinix_layout).performClick();
        Intent sing = shadowOf(screen).getNextStartedActivity();
        android.app.Activity download = open(Class.forName(sing.getComponent().getClassName()).asSubclass(android.app.Activity.class), sing);
        // Waits for up to about 5 s, 50 rounds, for the download screen to show 开始演唱.
        for (int i = 0; i < 50 && !shows(download, "开始演唱"); i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        assertTrue(StartApp.describe(download), shows(download, "海边的早晨") && shows(download, "开始演唱"));
    }

    @Test
    public void thePlayerShowsThatTheUserFollowsTheSinger() throws Exception {
        // A freshly created user starts with no follows, so 已关注 can only come from the
        // addAttention call below.
        String me = server.Users.create().id;
        signIn(me);
        new u9.AttentionApi().addAttention(me, "100002");
        OnlinePlayerActivity screen = player(open(com.app.hero.ui.me.MyFavoriteSongActivity.class), "7003");
        assertEquals("已关注", ((android.widget.TextView) screen.findViewById(com.app.hero.ui.R.id.attent_btn)).getText().toString());
    }

    @Test
    public void aStarRecordOnTheVotePagePlaysAsAWork() throws Exception {
        signIn("100001");
        android.app.Activity vote = open(com.app.hero.ui.market.TalentScoutVoteActivity.class);
        // The cast fails with ClassCastException if the matching row starts some other screen.
        OnlinePlayerActivity screen = (OnlinePlayerActivity) clickRow(vote, findList(vote.getWindow().getDecorView()), "月光渡口");
        for (int i = 0; i < 30 && lyric(screen) == null; i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        assertTrue(StartApp.describe(screen), shows(screen, "月光渡口") && lyric(screen) != null);
    }

    /** Opens the player's 点赞/收藏 panel and taps its favourite (收藏, the grid's sixth item). */
    static void tapFavouriteOnThePanel(OnlinePlayerActivity screen) throws Exception {
        // The panel is reached through the more dialog's 点赞/收藏 entry, and its grid is looked up on
        // the dialog that shows last.
        screen.findViewById(com.app.hero.ui.R.id.moreBtn).performClick();
        SongJobsTest.clickInDialog("点赞/收藏");
        Dialog panel = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = panel.findViewById(com.app.hero.ui.R.id.myGideView);
        // Position 5 must render exactly one 收藏 before it is tapped, so a reordered grid fails
        // here instead of tapping another item.
        assertTrue(SongJobsTest.texts(grid.getAdapter().getView(5, null, grid), "收藏").size() == 1);
        // The item click is sent without a row view, so the grid's listener gets only the position
        // and id 5.
        grid.performItemClick(null, 5, 5);
        StartApp.settle();
    }

    @Test
    public void aWorkIsKeptAndTakenBackFromThePlayersPanelAndCountedInFavourites() throws Exception {
        signIn("100001");
        app.chorus.download.UserSession.getInstance().saveLoginToken("100001", 1, 0);   // as a sign-in keeps it
        OnlinePlayerActivity screen = player(open(com.app.hero.ui.me.MyFavoriteSongActivity.class), "7003");
        // The first tap keeps the work: the favourites screen must list it and count exactly one
        // song for 100001.
        tapFavouriteOnThePanel(screen);
        android.app.Activity kept = open(com.app.hero.ui.me.MyFavoriteSongActivity.class);
        assertTrue(StartApp.describe(kept), shows(kept, "海边的早晨") && shows(kept, "共1首歌曲"));

        // The same panel entry toggles, so a second tap takes the work back and shows the 取消收藏
        // toast.
        tapFavouriteOnThePanel(screen);
        assertTrue(SongJobsTest.toastShows("取消收藏"));
        assertTrue(!shows(open(com.app.hero.ui.me.MyFavoriteSongActivity.class), "海边的早晨"));
    }

    @Test
    public void theKSongTabListsItsSongsByTitle() throws Exception {
        signIn("100001");
        com.app.hero.ui.HomeActivity home = open(com.app.hero.ui.HomeActivity.class);
        // Taps the first view whose text is K歌 on the home screen.
        SongJobsTest.texts(home.getWindow().getDecorView(), "K歌").get(0).performClick();
        StartApp.settle();
        assertTrue(shows(home, "晚风里的灯"));
    }

    /** Clicks the row of a list on screen that shows this text, and opens the screen it starts. */
    static android.app.Activity clickRow(android.app.Activity screen, android.widget.AdapterView<?> list, String text) throws Exception {
        // getView is called with no recycled view, so every row is built fresh from the adapter
        // for this check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            // A row matches if one of its views shows the text or the item's string form contains
            // it; the first match is clicked and the rest are skipped.
            if (!SongJobsTest.texts(row, text).isEmpty() || String.valueOf(item).contains(text)) {
                list.performItemClick(row, i, i);
                Intent next = shadowOf(screen).getNextStartedActivity();
                // The started screen's class is read from the intent, so this works for any screen
                // the list opens.
                return open(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next);
            }
        }
        // Reaching here means no row had the text, which fails the test.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void aSingerTypeListsItsSingersAndASingerHerSongs() throws Exception {
        com.app.hero.ui.SingerSongListActivity types = open(com.app.hero.ui.SingerSongListActivity.class);
        // Taps position 1 of the type list; the singers screen it starts is opened from the
        // recorded intent.
        types.getListView().performItemClick(null, 1, 1);
        android.app.Activity women = open(com.app.hero.ui.SingerListActivity.class, shadowOf(types).getNextStartedActivity());
        assertTrue(shows(women, "林小舟") && shows(women, "何青"));
        assertTrue(!shows(women, "周远山"));

        android.app.Activity songs = clickRow(women, findList(women.getWindow().getDecorView()), "何青");
        assertTrue(shows(songs, "小城故事多") && shows(songs, "星星不说话"));
        assertTrue(!shows(songs, "晚风里的灯"));
    }

    /**
     * Depth first, the root included; returns the first AdapterView found, or null if the tree has
     * none.
     */
    static android.widget.AdapterView<?> findList(View root) {
        if (root instanceof android.widget.AdapterView) {
            return (android.widget.AdapterView<?>) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.AdapterView<?> found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchSuggestsSongsAndKeepsItsHistoryUntilCleared() throws Exception {
        com.app.hero.ui.QuerySongActivity screen = open(com.app.hero.ui.QuerySongActivity.class);
        android.widget.AutoCompleteTextView input = screen.findViewById(com.app.hero.ui.R.id.queryEditAuto);
        input.setText("星星");
        // Suggestions arrive asynchronously, so the loop polls for up to about 3 s until the
        // adapter has any.
        for (int i = 0; i < 30 && input.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        // 星星 must give exactly one suggestion, 星星不说话.
        assertEquals("星星不说话", input.getAdapter().getItem(0));
        assertEquals(1, input.getAdapter().getCount());

        input.setText("火车");
        // An Enter key release submits 火车 as a search, which should put it in the history.
        input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        StartApp.settle();
        // Emptying the input is what brings the history panel into view.
        input.setText("");
        StartApp.settle();
        View history = screen.findViewById(com.app.hero.ui.R.id.history_flow_layout);
        assertTrue(history.isShown() && !SongJobsTest.texts(history, "火车").isEmpty());

        // Clearing hides the history; typing and then emptying the input again must not bring it
        // back.
        screen.findViewById(com.app.hero.ui.R.id.clear_search_history_layout).performClick();
        assertTrue(!history.isShown());
        input.setText("晚");
        input.setText("");
        assertTrue(!history.isShown());
    }

    @Test
    public void theLeadVocalListShowsASongsSingersAndNoneForAnUnknownSong() throws Exception {
        // The song id travels as the songId extra; a copy of the intent with 9999 is expected to
        // give the 暂无领唱 toast.
        Intent lead = new Intent(RuntimeEnvironment.getApplication(), com.app.hero.ui.LeadSongListActivity.class).putExtra("songId", "1003");
        android.app.Activity screen = open(com.app.hero.ui.LeadSongListActivity.class, lead);
        assertTrue(shows(screen, "Cedar") && !shows(screen, "Birch"));

        open(com.app.hero.ui.LeadSongListActivity.class, new Intent(lead).putExtra("songId", "9999"));
        assertTrue(SongJobsTest.toastShows("暂无领唱"));
    }

    @Test
    public void favouritesAreTakenBackFromTheirScreen() throws Exception {
        signIn("100003");
        app.api.AccountApi api = new app.api.AccountApi();
        api.addFavorite("100003", "7001");
        api.addFavorite("100003", "7003");
        com.app.hero.ui.me.MyFavoriteSongActivity screen = open(com.app.hero.ui.me.MyFavoriteSongActivity.class);
        assertTrue(shows(screen, "春天的信") && shows(screen, "海边的早晨"));

        // The top right control switches the list into selection mode; delete with nothing
        // selected only shows a toast.
        screen.findViewById(com.app.hero.ui.R.id.topRightLayout).performClick();
        screen.findViewById(com.app.hero.ui.R.id.delete_btn).performClick();
        assertTrue(SongJobsTest.toastShows("请选择要删除的歌曲"));

        screen.findViewById(com.app.hero.ui.R.id.select_all_btn).performClick();
        screen.findViewById(com.app.hero.ui.R.id.delete_btn).performClick();
        // Only Button views are clicked, since other text views in the dialog may also read 确定.
        for (android.widget.TextView button : SongJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")) {
            if (button instanceof android.widget.Button) {
                button.performClick();
            }
        }
        // Polls the server for up to about 3 s until 100003 has no favourites left, then reopens
        // the screen.
        for (int i = 0; i < 30 && !api.searchFavoriteSongs("100003", "1", "").isEmpty(); i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        com.app.hero.ui.me.MyFavoriteSongActivity after = open(com.app.hero.ui.me.MyFavoriteSongActivity.class);
        assertTrue(!shows(after, "春天的信") && !shows(after, "海边的早晨"));
    }

    @Test
    public void aSongPausedWhileItsAddressLoadsStaysPaused() throws Exception {
        signIn("100002");
        song.RandomSong work = new song.RandomSong();
        work.setId("7003");
        work.setSongId("1003");
        // Pausing right after play is called lands while the song's address is still loading.
        player.MusicPlayer.getInstance().play(work);
        player.MusicPlayer.getInstance().pause();
        // Polls for up to about 3 s while the player reports state 4, then expects state 1.
        for (int i = 0; i < 30 && player.MusicPlayer.getInstance().getPlayState() == 4; i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        assertEquals(1, player.MusicPlayer.getInstance().getPlayState());
        // The player is a singleton that outlives this test, so it is reset before the next test.
        player.MusicPlayer.getInstance().reset();
    }

    /** Playback back at zero, reported from the player's thread, clears and reseeds the two-line lyric. */
    @Test
    public void theTwoLineLyricRestartsFromAPlayerThread() throws Exception {
        // A bare activity hosts the lyric view, so the view is tested apart from the player
        // screen.
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.app.hero.ui.kotlin.lrc_model.NewDoubleLineLrcView lyric = new com.app.hero.ui.kotlin.lrc_model.NewDoubleLineLrcView(
                screen, org.robolectric.Robolectric.buildAttributeSet().build());
        screen.setContentView(lyric);
        app.data.LrcParser parser = new app.data.LrcParser();
        // Three lines at 1 s, 3 s and 5 s; at 4000 ms the second line is current, and the main
        // looper then runs for 1 s of queued work.
        parser.parse("[00:01.00]第一行\n[00:03.00]第二行\n[00:05.00]第三行", 0);
        lyric.setLyricParser(parser, 24);
        lyric.updateLyricsForTime(4000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // Exceptions inside the thread do not fail the test, so the first one is kept here and
        // checked after join.
        Throwable[] thrown = new Throwable[1];
        Thread player = new Thread(() -> {
            try {
                lyric.updateLyricsForTime(0);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        player.start();
        player.join();
        // Settling runs whatever the update posted to the main thread, after which the first two
        // lines must show again.
        StartApp.settle();
        assertEquals(null, thrown[0]);
        assertTrue(shows(screen, "第一行") && shows(screen, "第二行"));
    }
}
