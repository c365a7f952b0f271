/*
 * Drives the chorus hall, the "my chorus" tabs, the my-chorus and cloud-work searches, the cloud
 * backup of a local recording, the family song picker and the update prompt through real
 * activities under AppTestRunner, whose server the test's own RecordApi calls also reach. Most
 * tests sign in with signIn, open a screen with open, act on its views and call StartApp.settle
 * before asserting on text through shows, lists or toastShows. Deletions change backend state, and
 * the tests check this by reopening a screen and finding the work gone.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.SongJobsTest.clickInDialog;
import static start.SongJobsTest.open;
import static start.SongJobsTest.shows;
import static start.SongJobsTest.signIn;
import static start.SongJobsTest.toastShows;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.app.hero.ui.AboutActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.chorus.ChorusOfAllActivity;
import com.app.hero.ui.chorus.ChorusPartakeActivity;

/** My works and choruses, each from its screen against the backend's replacement. */
@RunWith(AppTestRunner.class)
public class ChorusWorksTest {

    /**
     * Runs the application's initApp before each test, then settles so the work it starts has
     * finished before any screen opens.
     */
    @Before
    public void start() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
        StartApp.settle();
    }

    /**
     * Fires IME_ACTION_SEARCH on queryEdit as the keyboard's search key would, then settles so the
     * filtered list, a started activity or a toast is in place for the asserts.
     */
    static void search(Activity screen, String word) throws Exception {
        EditText input = screen.findViewById(R.id.queryEdit);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.settle();
    }

    /** Whether a row of the list, on screen or below it, shows the text. */
    static boolean lists(ListView list, String text) {
        // Builds each row through the adapter rather than reading the ListView's children, because
        // rows scrolled off screen have no child view. A null convertView makes the adapter
        // inflate a fresh view each time. A list with no adapter yet yields false.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (!SongJobsTest.texts(list.getAdapter().getView(i, null, list), text).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theChorusHallListsChorusesFindsThemByNameAndARowShowsItsSingers() throws Exception {
        ChorusOfAllActivity hall = open(ChorusOfAllActivity.class);
        assertTrue(shows(hall, "远方的火车") && shows(hall, "星星不说话"));
        // The expected singer text has two spaces between the name and the count and must match
        // exactly.
        assertTrue(shows(hall, "周远山") && shows(hall, "Cedar  2人参与"));

        ListView list = hall.findViewById(R.id.listView);
        // Each click passes the same index as view, position and id. getNextStartedActivity pops
        // the intent that click started, so each open gets its own chorus: child 2 lists two
        // singers, while child 3 shows get_data_fail.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity users = open(ChorusPartakeActivity.class, shadowOf(hall).getNextStartedActivity());
        assertTrue(shows(users, "Maple") && shows(users, "Birch"));
        list.performItemClick(list.getChildAt(3), 3, 3);
        Activity nobody = open(ChorusPartakeActivity.class, shadowOf(hall).getNextStartedActivity());
        assertTrue(shows(nobody, nobody.getString(R.string.get_data_fail)));

        // A matching word narrows the hall, a word with no match empties it, and a blank word is
        // refused with a toast instead of being searched.
        search(hall, "星星");
        assertTrue(shows(hall, "星星不说话"));
        assertFalse(shows(hall, "远方的火车"));
        search(hall, "没有这首");
        assertFalse(shows(hall, "星星不说话") || shows(hall, "远方的火车"));
        search(hall, " ");
        assertTrue(toastShows(hall.getString(R.string.please_enter_search_content)));
    }

    @Test
    public void joiningAChorusFromTheHallDownloadsItAndItIsSungAndScored() throws Exception {
        signIn("100003");
        ChorusOfAllActivity hall = open(ChorusOfAllActivity.class);
        ListView list = hall.findViewById(R.id.listView);
        // Only the rows laid out on screen are scanned. The row holding the chorus name has its
        // first "合唱" view clicked, which starts the download screen opened next.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!SongJobsTest.texts(list.getChildAt(i), "远方的火车").isEmpty()) {
                SongJobsTest.texts(list.getChildAt(i), "合唱").get(0).performClick();
            }
        }
        Activity join = open(com.app.hero.ui.player.kt.PriviNixDownloadActivity.class, shadowOf(hall).getNextStartedActivity());
        android.widget.TextView label = join.findViewById(R.id.privinix_download_progess_tv);
        // Polls up to 50 times, 100 ms apart (about 5 s), settling each time so the download's
        // main-looper callbacks run, until the label reads "开始合唱". If it never does, the assert
        // prints StartApp.describe of the screen.
        for (int i = 0; i < 50 && !label.getText().toString().equals("开始合唱"); i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        assertTrue(StartApp.describe(join), shows(join, "远方的火车") && shows(join, "Cedar") && label.getText().toString().equals("开始合唱"));
        // Once the download is done, no dialog may be left showing.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // Recording permission, the tone from hearTone and the pref value 1 are all set before the
        // label click starts the sing screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        SingRecordTest.hearTone();
        app.util.Prefs.putInt("KURO_OK_AUDIO_VERSION", 1);
        join.findViewById(R.id.privinix_download_progess_tv).performClick();
        Intent sing = shadowOf(join).getNextStartedActivity();
        // The default 0 in getIntExtra means a missing mode extra fails the check for 7.
        assertEquals(7, sing.getIntExtra("mode", 0));
        // Sung over the chorus's accompaniment, as long as that file lasts, with its lyric's lines scored.
        java.io.File accompany = new java.io.File(((model.SongInfo) sing.getSerializableExtra("songInfo")).getPlayPath());
        // ShadowMediaPlayer needs media info registered for a data source before that source can
        // be prepared. Here the duration comes from wavMillis and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(accompany.getPath()), new ShadowMediaPlayer.MediaInfo(SingRecordTest.wavMillis(accompany), 0));
        Activity records = SingRecordTest.singToTheEnd(sing);
        // get(0) takes the first stored record, the one just sung, and its score must exceed 50.
        model.AwardData record = app.chorus.download.LocalSongStore.getInstance().getSongList().get(0);
        assertTrue(StartApp.describe(records), shows(records, "远方的火车") && record.getScore() > 50);
    }

    @Test
    public void myChorusesAreListedByTabAndALedOneIsDeleted() throws Exception {
        // For user 100001 the friend tab shows only 星星不说话, and a 火车 search there finds nothing.
        // The mypart tab shows the reverse.
        signIn("100001");
        ChorusOfAllActivity mine = open(ChorusOfAllActivity.class);
        mine.findViewById(R.id.chorus_friend_view).performClick();
        StartApp.settle();
        assertTrue(shows(mine, "星星不说话"));
        assertFalse(shows(mine, "远方的火车"));
        search(mine, "火车");
        assertFalse(shows(mine, "远方的火车"));
        mine.findViewById(R.id.chorus_mypart_view).performClick();
        StartApp.settle();
        assertTrue(shows(mine, "远方的火车"));
        assertFalse(shows(mine, "星星不说话"));

        signIn("100003");
        ChorusOfAllActivity screen = open(ChorusOfAllActivity.class);
        // User 100003's lead tab shows both works. A long press on child 2 opens a menu, and the
        // delete is confirmed. The success toast and the missing 小城故事多 both show that row was the
        // one removed.
        screen.findViewById(R.id.chorus_mylead_view).performClick();
        StartApp.settle();
        assertTrue(shows(screen, "星星不说话") && shows(screen, "小城故事多"));
        ListView list = screen.findViewById(R.id.listView);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        clickInDialog(screen.getString(R.string.delete));
        clickInDialog(screen.getString(R.string.dia_ok_str));
        assertTrue(toastShows(screen.getString(R.string.del_succ)));
        assertFalse(shows(screen, "小城故事多"));
    }

    @Test
    public void aLongPressOnTheListsHeadIsIgnored() throws Exception {
        signIn("100003");
        ChorusOfAllActivity screen = open(ChorusOfAllActivity.class);
        screen.findViewById(R.id.chorus_mylead_view).performClick();
        StartApp.settle();
        ListView list = screen.findViewById(R.id.listView);
        // onItemLongClick returns whether the press was consumed, so false at position 0 means the
        // head row opens no menu.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
    }

    @Test
    public void myChorusSearchFindsALedChorusSetsItsPhotosAndDeletesIt() throws Exception {
        signIn("100002");
        // missing serves as a template: new Intent(missing) copies it and putExtra replaces
        // KEY_WORD. 晚风 matches nothing, so no_search_result_mysong is shown formatted with that
        // word.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), com.app.hero.ui.me.MyChorusSearchResultActivity.class)
                .putExtra("KEY_WORD", "晚风").putExtra("searchType", 2);
        Activity none = open(com.app.hero.ui.me.MyChorusSearchResultActivity.class, missing);
        assertTrue(shows(none, String.format(none.getString(R.string.no_search_result_mysong), "晚风")));

        com.app.hero.ui.me.MyChorusSearchResultActivity screen = open(com.app.hero.ui.me.MyChorusSearchResultActivity.class,
                new Intent(missing).putExtra("KEY_WORD", "火车"));
        assertTrue(shows(screen, "远方的火车"));
        // The first "..." view is the found row's menu button.
        SongJobsTest.texts(screen.getWindow().getDecorView(), "...").get(0).performClick();
        clickInDialog("只显示我的照片");
        assertTrue(toastShows("设置成功"));
        // Asks the backend directly, with the joint id "100002|100001" and work "5002", and
        // expects exactly one image after "只显示我的照片".
        assertEquals(1, new app.api.RecordApi().getRecordImages("100002|100001", "5002").size());

        screen = open(com.app.hero.ui.me.MyChorusSearchResultActivity.class, new Intent(missing).putExtra("KEY_WORD", "山那边"));
        assertTrue(shows(screen, "山那边的歌"));
        SongJobsTest.texts(screen.getWindow().getDecorView(), "...").get(0).performClick();
        clickInDialog("删除");
        // The delete confirmation is a dialog whose button is clicked by id, not by text.
        // Afterwards the screen finishes, and a new search for 山那边 no longer finds the work.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
        StartApp.settle();
        assertTrue(toastShows(screen.getString(R.string.del_succ)));
        assertTrue(screen.isFinishing());
        assertFalse(shows(open(com.app.hero.ui.me.MyChorusSearchResultActivity.class, new Intent(missing).putExtra("KEY_WORD", "山那边")), "山那边的歌"));
    }

    @Test
    public void cloudWorksAreSearchedFromTheirListAndDeleted() throws Exception {
        signIn("100002");
        com.app.hero.ui.CloudRecordActivity cloud = open(com.app.hero.ui.CloudRecordActivity.class);
        // lists is used because its check covers rows below the visible area.
        assertTrue(lists(cloud.getListView(), "星星不说话") && lists(cloud.getListView(), "海边的早晨"));
        search(cloud, " ");
        assertTrue(toastShows(cloud.getString(R.string.please_enter_search_content)));
        // A cloud search opens MySongSearchResultActivity. With no match, that screen shows the
        // no-result text with the word.
        search(cloud, "火车");
        Activity none = open(com.app.hero.ui.me.MySongSearchResultActivity.class, shadowOf(cloud).getNextStartedActivity());
        assertTrue(shows(none, String.format(none.getString(R.string.no_search_result_mysong), "火车")));

        search(cloud, "星星");
        Activity found = open(com.app.hero.ui.me.MySongSearchResultActivity.class, shadowOf(cloud).getNextStartedActivity());
        assertTrue(shows(found, "星星不说话"));
        assertFalse(shows(found, "海边的早晨"));
        ListView list = found.findViewById(R.id.lvContent);
        // Clicking row 0 opens a menu holding MSA_del, which is then confirmed. Only a freshly
        // opened cloud list is checked for the removal.
        list.performItemClick(list.getChildAt(0), 0, 0);
        clickInDialog(found.getString(R.string.MSA_del));
        clickInDialog("确定");
        assertTrue(toastShows(found.getString(R.string.del_succ)));
        assertFalse(lists(open(com.app.hero.ui.CloudRecordActivity.class).getListView(), "星星不说话"));
    }

    @Test
    public void aRecordingBackedUpFromMyRecordingsShowsInTheCloudList() throws Exception {
        signIn("100002");
        // Creates the local record directory, writes a WAV into it and saves record bk1 pointing
        // at that file with score 87. The player later shows that score as "得分 87".
        java.io.File wav = new java.io.File(app.util.StorageUtil.PathEncoder.INSTANCE.getLocalRecordDirPath(null), "bk1.wav");
        wav.getParentFile().mkdirs();
        java.nio.file.Files.write(wav.toPath(), server.Media.wav(440, 1));
        model.AwardData record = new model.AwardData();
        record.setId("bk1");
        record.setRecordId("bk1");
        record.setSongId("1008");
        record.setSongName("山那边的歌");
        record.setStoreDir(wav.getParent());
        record.setFileName(wav.getName());
        record.setScore(87);
        app.chorus.download.LocalSongStore.getInstance().saveRecord(record);
        // It becomes an MP3, as the sing screen has every recording made (Wav2Mp3Converter).
        app.chorus.download.WavPathStore.getInstance().addPath(wav.getPath());
        app.chorus.download.WavPathStore.getInstance().ensureCache();
        java.io.File mp3 = new java.io.File(wav.getPath() + "_mp3");
        // Waits up to 100 × 100 ms until the WAV no longer exists and the store has no pending
        // paths. The "_mp3" file checked at the end sits beside it.
        for (int i = 0; i < 100 && (wav.exists() || app.chorus.download.WavPathStore.getInstance().hasPaths()); i++) {
            Thread.sleep(100);
        }

        com.app.hero.ui.MyRecordSongActivity mine = open(com.app.hero.ui.MyRecordSongActivity.class);
        mine.onShareRecord(0);
        android.view.View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.view.View) SongJobsTest.texts(menu, mine.getString(R.string.share_to_cloud)).get(0).getParent()).performClick();
        // Polls up to about 3 s, settling each time, until bk1 has an online id. The cloud list
        // and the player for that id are then checked.
        for (int i = 0; i < 30 && app.chorus.download.LocalSongStore.getInstance().findRecord("bk1").getOnlineId() == null; i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        assertTrue(lists(open(com.app.hero.ui.CloudRecordActivity.class).getListView(), "山那边的歌"));
        assertTrue(shows(SongScreensTest.player(mine, app.chorus.download.LocalSongStore.getInstance().findRecord("bk1").getOnlineId()), "得分 87"));

        // The same menu's "删除" entry, once confirmed, removes the converted MP3 file.
        mine.onShareRecord(0);
        menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.view.View) SongJobsTest.texts(menu, "删除").get(0).getParent()).performClick();
        clickInDialog(mine.getString(R.string.dia_ok_str));
        assertFalse(mp3.exists());
    }

    @Test
    public void thePickerListsTheUsersWorks() throws Exception {
        signIn("100001");
        Activity picker = open(com.app.hero.ui.family.FamilyAddSongActivity.class);
        // User 100001's picker lists their works but not 海边的早晨, which appears in user 100002's
        // cloud list.
        assertTrue(shows(picker, "春天的信") && shows(picker, "小城故事多"));
        assertFalse(shows(picker, "海边的早晨"));
    }

    @Test
    public void thePlayerGetsAChorusesSingersAWorksPhotosAndTheExportRefusal() throws Exception {
        // RecordApi is called directly from the test thread, and against the same server. For an
        // unknown chorus or work it returns null. Export of 7001 is refused with a message
        // containing 非VIP, and an unknown work gives "作品不存在".
        app.api.RecordApi api = new app.api.RecordApi();
        assertEquals("Birch", api.getChorusInfo("5002", "1004", "100001", 1, 10).chorusList.get(1).getNickname());
        assertEquals(null, api.getChorusInfo("7001", "1002", "100001", 1, 10));
        assertEquals(2, api.getRecordImages("100001", "7001").size());
        assertEquals(null, api.getRecordImages("100001", "9999"));
        assertFalse(api.getExportInfo("7001", "100001").success);
        assertTrue(api.getExportInfo("7001", "100001").vipMessage.contains("非VIP"));
        assertEquals("作品不存在", api.getExportInfo("9999", "100001").errorMessage);
    }

    @Test
    public void anUpdateDeclinedOnTheAboutScreenIsOfferedAgainOnTheNextCheck() throws Exception {
        // Cached update info with versioncode 99999 makes the check offer an update. The loop runs
        // twice to show that declining with no_update does not stop the dialog at the next check.
        app.util.DataCache.instance.writeText(app.util.StorageUtil.instance.getUpdateInfoPath(),
                "<update><versioncode>99999</versioncode><title>9.9</title><updatetype>0</updatetype></update>");
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        try {
            for (int i = 0; i < 2; i++) {
                about.get().findViewById(R.id.check_new_version_layout).performClick();
                StartApp.settle();
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                clickInDialog(about.get().getString(R.string.no_update));
            }
        } finally {
            // Tears down the activity and sets UpdateManager's static instance back to null
            // through reflection, so its state does not carry into later tests, then settles.
            about.pause().stop().destroy();
            java.lang.reflect.Field instance = app.chorus.download.UpdateManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            StartApp.settle();
        }
    }
}
