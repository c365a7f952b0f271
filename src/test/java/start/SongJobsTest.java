/*
 * Song-job tests that drive screens and repositories against the app's backend replacement. Before
 * each test the app is initialised and settled, and every media source reports 3000 ms. Helpers
 * open fully set-up activities and settle them, find visible TextViews containing a string, click
 * dialog entries, take the first catalogue search hit and poll until a download completes. Several
 * tests mimic a restart with DownloadManager.release followed by getInstance. Two read
 * DownloadManager's private listeners list by reflection to check that screens register and
 * unregister.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.api.SongRemoteRepository;
import app.chorus.download.DownloadManager;
import app.chorus.download.LocalSongStore;
import app.util.PathEncoder;
import app.util.StorageUtil;
import model.Song;

/** The song jobs, each from its screen against the backend's replacement. */
@RunWith(AppTestRunner.class)
public class SongJobsTest {

    @Before
    public void start() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
        StartApp.settle();
        // Every data source reports 3000 ms, so players prepare even for sources no test
        // registered.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start and resume; settling afterwards lets the screen's
        // asynchronous loading reach its views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.settle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) throws Exception {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The views on screen with this text. */
    static ArrayList<TextView> texts(View root, String text) {
        ArrayList<TextView> found = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so text under INVISIBLE or GONE
        // views never counts. The walk starts at the root, so each visited view's ancestors are
        // visible.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Substring match: a label containing the text counts, not only an exact one.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    static boolean shows(Activity activity, String text) {
        return !texts(activity.getWindow().getDecorView(), text).isEmpty();
    }

    static boolean toastShows(String text) {
        // Only the latest toast is checked; false when no toast was shown.
        return ShadowToast.getLatestToast() != null && !texts(ShadowToast.getLatestToast().getView(), text).isEmpty();
    }

    static void clickInDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        // Clicks the first match; get(0) throws if the dialog has no such text.
        texts(dialog.getWindow().getDecorView(), text).get(0).performClick();
        StartApp.settle();
    }

    static Song catalogueSong(String word) throws Exception {
        // Page 1, up to 10 results; the test fails at once on an empty result.
        ArrayList<Song> songs = new SongRemoteRepository().searchSystemSongs(word, 1, 10);
        assertFalse(songs.isEmpty());
        return songs.get(0);
    }

    static void download(Song song) throws Exception {
        DownloadManager.getInstance().startDownload(song);
        // Polls up to 10 s; returns without failing if the download never finishes, leaving the
        // caller's checks to catch it.
        for (int i = 0; i < 100 && !DownloadManager.getInstance().isDownloaded(song.getId()); i++) {
            Thread.sleep(100);
        }
        StartApp.settle();
    }

    @Test
    public void searchFindsSomeSongsAndShowsNoSongForAWordWithoutMatch() throws Exception {
        com.app.hero.ui.QuerySongActivity screen = open(com.app.hero.ui.QuerySongActivity.class);
        // A hot-word label is shown before any search is made.
        assertTrue("hot words", shows(screen, "火车"));
        EditText input = screen.findViewById(com.app.hero.ui.R.id.queryEditAuto);

        input.setText("晚风");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StartApp.settle();
        assertTrue(shows(screen, "晚风里的灯"));
        assertFalse(shows(screen, "远方的火车"));

        input.setText("没有这样的歌");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StartApp.settle();
        assertTrue(screen.findViewById(com.app.hero.ui.R.id.no_song).isShown());

        // Blank input is refused with the please_enter_search_content toast instead of a search.
        input.setText("  ");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StartApp.settle();
        assertTrue(toastShows(screen.getString(com.app.hero.ui.R.string.please_enter_search_content)));
    }

    @Test
    public void downloadedSongStaysListedAfterARestartAndIsDeletedWithItsFile() throws Exception {
        Song song = catalogueSong("星星");
        // Each test's device has new files: the page downloads the song again, whichever test fetched it before.
        DownloadManager.getInstance().remove(song.getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.app.hero.ui.player.kt.PriviNixDownloadActivity.class)
                .putExtra("playMode", 3).putExtra("song", song);
        Activity download = open(com.app.hero.ui.player.kt.PriviNixDownloadActivity.class, intent);
        // Polls up to 10 s, settling each round, so the screen sees the finished download.
        for (int i = 0; i < 100 && !DownloadManager.getInstance().isDownloaded(song.getId()); i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        assertTrue(shows(download, "开始演唱"));
        File file = new File(PathEncoder.SongPaths.INSTANCE.getSongFilePath(song.getId()));
        assertTrue(file.exists());
        assertTrue(new File(PathEncoder.SongPaths.INSTANCE.getLyricFilePath(song.getId())).exists());

        // Releasing the manager makes the next getInstance reload from storage, as after a
        // restart.
        DownloadManager.release();
        assertTrue(shows(open(com.app.hero.ui.AlreadyDownloadActivity.class), "星星不说话"));
        com.app.hero.ui.DownloadSongActivity list = open(com.app.hero.ui.DownloadSongActivity.class);
        assertTrue(shows(list, "星星不说话"));
        // Edit mode, select all, delete, then confirm in the dialog.
        list.findViewById(com.app.hero.ui.R.id.topRightLayout).performClick();
        list.findViewById(com.app.hero.ui.R.id.selAllBtn).performClick();
        list.findViewById(com.app.hero.ui.R.id.delSongBtn).performClick();
        clickInDialog(list.getString(com.app.hero.ui.R.string.dia_ok_str));
        assertFalse(file.exists());
        // A second restart must forget the deleted song.
        DownloadManager.release();
        assertFalse(DownloadManager.getInstance().isDownloaded(song.getId()));
    }

    @Test
    public void aSongWhoseCacheIsDeletedIsNotDownloadedAfterARestart() throws Exception {
        Song song = catalogueSong("星星");
        DownloadManager.getInstance().remove(song.getId());
        // The cache key is set before downloading, so the download is tied to it and deleteCache
        // can remove it.
        song.cacheKey = "cache-" + song.getId();
        download(song);
        assertTrue(DownloadManager.getInstance().isDownloaded(song.getId()));

        DownloadManager.getInstance().deleteCache(song.cacheKey);
        DownloadManager.release();
        assertFalse(DownloadManager.getInstance().isDownloaded(song.getId()));
    }

    @Test
    public void aPartlyFetchedFileIsFetchedWhole() throws Exception {
        String url = "http://sd.alpha.example/mp3/rec/7001.wav";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "7001.wav");
        // 1 is the result a completed fetch returns here.
        assertEquals(1, new app.download3.SongDownloader(null).fetchFile(url, file.getPath()));
        long whole = file.length();
        try (java.io.RandomAccessFile part = new java.io.RandomAccessFile(file, "rw")) {
            // Cuts the file to half its length; the second fetch must bring it back to exactly the
            // full length.
            part.setLength(whole / 2);
        }
        assertEquals(1, new app.download3.SongDownloader(null).fetchFile(url, file.getPath()));
        assertEquals(whole, file.length());
    }

    @Test
    public void aConvertedRecordingShowsInMyRecordingsAndStaysDeleted() throws Exception {
        File dir = new File(StorageUtil.PathEncoder.INSTANCE.getLocalRecordPath(null));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "老歌新唱.wav"))) {
            // A 64-byte placeholder in the old record folder; convertOldRecords turns it into a
            // listed record named after the file without its extension.
            out.write(new byte[64]);
        }
        LocalSongStore.getInstance().convertOldRecords();
        com.app.hero.ui.MyRecordSongActivity screen = open(com.app.hero.ui.MyRecordSongActivity.class);
        assertTrue(shows(screen, "老歌新唱"));

        // Sharing the first row must not show the rec_file_no_exit toast, so the converted record
        // still points at its file.
        screen.onShareRecord(0);
        StartApp.settle();
        assertFalse(toastShows(screen.getString(com.app.hero.ui.R.string.rec_file_no_exit)));

        screen.findViewById(com.app.hero.ui.R.id.topRightLayout).performClick();
        screen.findViewById(com.app.hero.ui.R.id.selAllBtn).performClick();
        screen.findViewById(com.app.hero.ui.R.id.delSongBtn).performClick();
        clickInDialog(screen.getString(com.app.hero.ui.R.string.dia_ok_str));
        // A freshly opened screen confirms the deletion was stored, not just removed from the
        // list.
        assertFalse(shows(open(com.app.hero.ui.MyRecordSongActivity.class), "老歌新唱"));
    }

    @Test
    public void deletingEveryRecordingShowsTheEmptyPageAndLeavesEditMode() throws Exception {
        File dir = new File(StorageUtil.PathEncoder.INSTANCE.getLocalRecordPath(null));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "最后一首.wav"))) {
            out.write(new byte[64]);
        }
        LocalSongStore.getInstance().convertOldRecords();
        com.app.hero.ui.MyRecordSongActivity screen = open(com.app.hero.ui.MyRecordSongActivity.class);
        assertTrue(shows(screen, "最后一首"));

        screen.findViewById(com.app.hero.ui.R.id.topRightLayout).performClick();
        screen.findViewById(com.app.hero.ui.R.id.selAllBtn).performClick();
        screen.findViewById(com.app.hero.ui.R.id.delSongBtn).performClick();
        clickInDialog(screen.getString(com.app.hero.ui.R.string.dia_ok_str));
        // Deleting the last record shows the empty view and hides the selection bar.
        assertEquals(View.VISIBLE, screen.findViewById(com.app.hero.ui.R.id.no_song).getVisibility());
        assertEquals(View.GONE, screen.findViewById(com.app.hero.ui.R.id.selLayout).getVisibility());
    }

    static void signIn(String userId) {
        app.chorus.download.UserSession.getInstance().setActiveUser(userId);
    }

    @Test
    public void songListsRanksAndWeekTasksShowTheCatalogue() throws Exception {
        signIn("100001");
        assertTrue(shows(open(com.app.hero.ui.SongListActivity.class), "远方的火车"));

        Intent rank = new Intent(RuntimeEnvironment.getApplication(), com.app.hero.ui.SongRankActivity.class)
                .putExtra("song_id", "1003").putExtra("song_name", "海边的早晨");
        assertTrue(shows(open(com.app.hero.ui.SongRankActivity.class, rank), "Cedar"));

        assertTrue(shows(open(com.app.hero.ui.WeekTaskActivity.class), "小城故事多"));
        SongRemoteRepository songs = new SongRemoteRepository();
        // The replacement backend answers 2 before any score is uploaded, 0 on the first ask after
        // an upload and 3 on a repeated ask.
        assertEquals(2, songs.fetchWeekTaskReward("100001", "1001").code);
        songs.uploadWeekTaskScore("100001", "1001", "85");
        assertEquals(0, songs.fetchWeekTaskReward("100001", "1001").code);
        assertEquals(3, songs.fetchWeekTaskReward("100001", "1001").code);
    }

    /** A closed song rank no longer follows the downloads. */
    @Test
    public void aClosedSongRankLeavesTheDownloads() throws Exception {
        signIn("100001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.app.hero.ui.SongRankActivity.class)
                .putExtra("song_id", "1003").putExtra("song_name", "海边的早晨");
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.SongRankActivity> rank =
                Robolectric.buildActivity(com.app.hero.ui.SongRankActivity.class, intent).setup();
        StartApp.settle();
        rank.pause().stop().destroy();
        StartApp.settle();
        // Private field read by reflection, since no accessor to the listener list is used.
        java.lang.reflect.Field listeners = DownloadManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((java.util.List<?>) listeners.get(DownloadManager.getInstance())).contains(rank.get()));
    }

    /** The search screen follows the downloads only while it is shown. */
    @Test
    public void aPausedSearchLeavesTheDownloadsAndFollowsThemAgainWhenResumed() throws Exception {
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.QuerySongActivity> search =
                Robolectric.buildActivity(com.app.hero.ui.QuerySongActivity.class).setup();
        StartApp.settle();
        java.lang.reflect.Field listeners = DownloadManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // The same live list is checked after pause and after resume: pause removes the screen,
        // resume adds it back.
        java.util.List<?> following = (java.util.List<?>) listeners.get(DownloadManager.getInstance());
        search.pause();
        assertFalse(following.contains(search.get()));
        search.resume();
        assertTrue(following.contains(search.get()));
        search.pause().stop().destroy();
    }

    @Test
    public void aSongSungInARoomIsKeptInTheHistoryWithItsSingerAndDeletedByItsId() throws Exception {
        app.gift2.SongInfo sung = new app.gift2.SongInfo();
        sung.setSongId("1004");
        sung.setSongName("远方的火车");
        sung.singer = "周远山";
        sung.setLiveUserId("100002");
        app.chorus.download.SongListManager history = app.chorus.download.SongListManager.getInstance();
        // Stored through the SongInfo's cache entry; singer, live user id and a positive time must
        // survive.
        history.addSongHistory(sung.toCacheEntry());
        model.LocalSong item = history.getSongHistory(1, 20).get(0);
        assertEquals("周远山", item.singerName);
        assertEquals("100002", item.userId);
        assertTrue(item.priviNixTime > 0);

        history.deleteSongHistory(item.id);
        // After deleting the only entry the history returns null, not an empty list.
        assertEquals(null, history.getSongHistory(1, 20));
    }

    @Test
    public void theLoadedPureSongsAreKnownAsPure() throws Exception {
        ArrayList<Song> pure = app.chorus.download.SongListManager.getInstance().getPureSongs(2, 1);
        assertFalse(pure.isEmpty());
        assertTrue(app.util.AppUtils.isPrueSong(pure.get(0).getSongId()));
    }

    /** Offline, the singer list shows the songs it last loaded online. */
    @Test
    public void theSingerListLoadedOnlineIsTheOneShownOffline() throws Exception {
        app.chorus.download.SongListManager lists = app.chorus.download.SongListManager.getInstance();
        ArrayList<Song> online = lists.getSingerSongs(1, 10);
        // Offline list must hold the same song ids in the same order as the online load.
        ArrayList<Song> offline = lists.getCachedSingerSongs(10);
        assertNotNull(offline);
        assertEquals(online.stream().map(Song::getId).collect(java.util.stream.Collectors.toList()),
                offline.stream().map(Song::getId).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void aWorkIsExportedIntoTheExportFolder() throws Exception {
        signIn("100001");
        // One-slot holder so the listener can store the path; the test checks the folder instead.
        String[] done = new String[1];
        new app.download3.SongExporter(new app.download3.SongExporter.ExportListener() {
            public void onProgress(int percent) {
            }

            public void onComplete(String path) {
                done[0] = path;
            }
        }).exportSong("http://sd.alpha.example/mp3/rec/7001.wav", "春天的信");
        // Takes the first file in the export folder; it must be an MP3 longer than 1000 bytes.
        File exported = new File(StorageUtil.Holder.PribeTecHelper.getDirPath()).listFiles()[0];
        assertTrue(exported.getName().endsWith(".mp3") && exported.length() > 1000);
    }

    @Test
    public void aPartlyExportedWorkIsExportedWhole() throws Exception {
        signIn("100001");
        app.download3.SongExporter exporter = new app.download3.SongExporter(null);
        exporter.exportSong("http://sd.alpha.example/mp3/rec/7001.wav", "春天的信");
        File exported = new File(StorageUtil.Holder.PribeTecHelper.getDirPath()).listFiles()[0];
        long whole = exported.length();
        // Cuts the export to half; the second export must restore the full length.
        try (java.io.RandomAccessFile part = new java.io.RandomAccessFile(exported, "rw")) {
            part.setLength(whole / 2);
        }
        exporter.exportSong("http://sd.alpha.example/mp3/rec/7001.wav", "春天的信");
        assertEquals(whole, exported.length());
    }

    @Test
    public void aHighScoreWinsTheKSongAwardAndALowOneDoesNot() throws Exception {
        signIn("100001");
        open(com.app.hero.ui.SongListActivity.class);
        // One-slot holder for the callback's result map, reset to null before each score so a
        // stale answer cannot pass.
        java.util.Map<String, String>[] answer = new java.util.Map[1];
        ktv.score.reward.PriviNixAwardManager awards = ktv.score.reward.PriviNixAwardManager.getInstance();
        awards.setCallback(result -> answer[0] = result);
        model.SongInfo song = catalogueSong("晚风").getPlayInfo();
        for (int score : new int[]{92, 50}) {
            model.AwardData result = new model.AwardData();
            result.setSongName("晚风里的灯");
            result.setScore(score);
            answer[0] = null;
            awards.requestAward(result, song);
            // Polls up to 5 s, settling each round, for the award callback.
            for (int i = 0; i < 50 && answer[0] == null; i++) {
                Thread.sleep(100);
                StartApp.settle();
            }
            // 92 must win the lottery with one prize item, 50 must not and get no prize text.
            assertEquals(score >= 80 ? "1" : "0", answer[0].get("lotteryOk"));
            assertEquals(score >= 80 ? "鲜花 x1" : null, answer[0].get("lottery"));
        }
    }

    @Test
    public void everyGoldTokenOfARewardTextShowsAsAPicture() throws Exception {
        String text = "获得${jbImg}10和${jbImg}5";
        android.text.SpannableString shown = new android.text.SpannableString(text);
        ktv.score.reward.PriviNixAwardManager.getInstance().replacePlaceholder(text, shown, "${jbImg}",
                com.app.hero.ui.R.drawable.gold_small, new android.text.style.ForegroundColorSpan(0xff000000));
        // Both placeholder occurrences must become image spans, not only the first.
        assertEquals(2, shown.getSpans(0, text.length(), android.text.style.ImageSpan.class).length);
    }

    @Test
    public void randomListenListsWorksAndLeadVocalsComeBySong() throws Exception {
        signIn("100001");
        Intent random = new Intent(RuntimeEnvironment.getApplication(), com.app.hero.ui.onlineplayer.OnlineFavoriteOrRandomListenActivity.class)
                .putExtra("type", 1);
        assertTrue(shows(open(com.app.hero.ui.onlineplayer.OnlineFavoriteOrRandomListenActivity.class, random), "海边的早晨"));

        app.model.LeadSongPage lead = app.api.ServerApi.getInstance().getLeadSongList("1003", 1);
        assertEquals("Cedar", lead.leadSection.songs.get(0).getNickName());
        // An unknown song id yields null rather than an empty page.
        assertEquals(null, app.api.ServerApi.getInstance().getLeadSongList("9999", 1));
    }

    @Test
    public void aSongWithoutALeadVocalSaysSoWhenItsLeadIsAskedFor() throws Exception {
        signIn("100001");
        assertTrue(app.api.ServerApi.getInstance().queryLeadSong("1003").length() > 0);
        String refused = null;
        try {
            app.api.ServerApi.getInstance().queryLeadSong("1009");
        } catch (Exception e) {
            refused = e.getMessage();
        }
        // Asking for a song that has no lead vocal throws with the song_guide_del text as its
        // message.
        assertEquals(app.util.AppUtils.getStringRes(com.app.hero.ui.R.string.song_guide_del), refused);
    }

    @Test
    public void mySongSearchFindsSomeSongsAndNotOthers() throws Exception {
        signIn("100001");
        Intent search = new Intent(RuntimeEnvironment.getApplication(), com.app.hero.ui.me.MySongSearchResultActivity.class)
                .putExtra("KEY_WORD", "小城").putExtra("SEARCH_TYPE", "TYPE_SONG");
        Activity found = open(com.app.hero.ui.me.MySongSearchResultActivity.class, search);
        assertTrue(shows(found, "小城故事多"));
        assertFalse(shows(found, "春天的信"));
    }

    @Test
    public void aPaidRoomSongRowGoesToBuyingIt() throws Exception {
        // Session set directly, with the user marked logged in, instead of through signIn.
        app.chorus.download.UserSession.getInstance().setCurrentUserId("100001");
        app.chorus.download.UserSession.getInstance().setLoggedIn(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder calls = new StringBuilder();
        // Each callback appends a word, so the string shows exactly which calls a row click made.
        listener.SongListListener rows = new listener.SongListListener() {
            public void onItemClick(int position) { calls.append("sing "); }
            public void shareSong(int position) { calls.append("buy "); }
            public void startDownload(int position) { calls.append("download "); }
            public void startDownloadSong(int position) { calls.append("download "); }
            public void cancelDownload(int position) { calls.append("cancel "); }
            public void refreshDownloadState(int position) { }
        };
        View row = new android.widget.FrameLayout(activity);
        Song song = new Song();
        song.setSongId("1001");
        // A non-empty fee marks the song as paid.
        song.setFee("5");
        new app.chorus.download.SongItemBinder(row, rows, activity, true, false).bindLiveSong(row, new android.widget.Button(activity),
                new com.app.hero.ui.customview.RoundProgressBar(activity, null), new android.widget.ImageView(activity), song, 0);
        row.performClick();
        // Only shareSong, recorded as "buy", may fire; singing or downloading must not.
        assertEquals("buy ", calls.toString());
    }
}
