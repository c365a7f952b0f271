/*
 * Tests of the recording chain run under Robolectric. setUp grants the microphone permission,
 * makes a scratch "sing" folder and installs a fake microphone that yields a 440 Hz sine at
 * real-time pace. The sing helper builds a SongPlayer over an accompaniment, then advances the
 * main looper in 200 ms steps while sleeping, so looper time keeps pace with the wall-clock
 * microphone. Tests read the saved WAVs back through samples, which expects a 44-byte header.
 * Others cover score drawing, tone files, renaming, speech-check logs, sharing and a full search,
 * download, sing and MP3 flow, using helpers shared with SongJobsTest and StartApp.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.RecordEditActivity;
import com.app.hero.ui.player.PlayUISurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bgmusic.BaseSpeechAnalyzer;
import app.chorus.download.LocalSongStore;
import app.chorus.download.ShareManager;
import app.chorus.download.WavPathStore;
import app.data.CloudSongSession;
import app.data.LyricLine;
import app.data.PlayerCallback;
import app.data.SongPlayer;
import app.gift2.FriendInfo;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.score.TimeEntry;
import app.util.DataCache;
import app.util.FileCipher;
import app.util.AppUtils;
import app.util.Md5Util;
import app.util.Prefs;
import app.util.SecureFileUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import model.AwardData;
import model.Song;
import privinix.recordhelp.ScoreView;

/** Singing a song leaves a recording that the next steps of the chain read. */
@RunWith(AppTestRunner.class)
public class SingRecordTest {
    /**
     * Scratch folder for one test; every path that sing() hands the player (accompaniment,
     * voice.wav, rec/saved.wav, the four score lists) lies under it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Granted before any recorder exists, so AudioRecord instances created later by the player
        // or the tests are permitted to record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dir = new File(app.getFilesDir(), "sing");
        dir.mkdirs();
        // Installed last in setUp, so every AudioRecord built during the test reads the sine
        // below.
        hearTone();
    }

    /** The device: the microphone hears a 440 Hz voice, delivered as fast as it is sung. */
    static void hearTone() {
        // The provider is global to ShadowAudioRecord and makes a new source for each recorder, so
        // each recorder's sample counter, and so its sine phase, starts at zero.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Sample index carried across reads, so the sine continues smoothly from one buffer
            // into the next instead of restarting each call.
            long t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    // Amplitude 6000, frequency 440 Hz at the recorder's own rate. The
                    // cloud-session test checks this 6000 peak within 100.
                    data[offset + i] = (short) (Math.sin(2 * Math.PI * 440 * t / record.getSampleRate()) * 6000);
                }
                try {
                    // Sleeps for as long as the samples last, e.g. 1600 samples at 16000 Hz is 100
                    // ms, so recorded length follows wall time; the blocking flag is ignored.
                    Thread.sleep(size * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    // Re-sets the interrupt flag so a thread being stopped still sees it; the full
                    // size is returned anyway.
                    Thread.currentThread().interrupt();
                }
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // size counts bytes and each 16-bit sample is two bytes; size / 2 rounds down, so
                // an odd size fills and reports one byte less.
                short[] samples = new short[size / 2];
                readInShortArray(samples, 0, samples.length, blocking);
                // Little-endian, the byte order of 16-bit PCM in WAV files.
                ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
                return samples.length * 2;
            }
        });
    }

    @Test
    public void singingRecordsTheVoiceAndSavesItMixedWithTheAccompaniment() throws Exception {
        File accompany = new File(dir, "song.wav");
        // Built with the same server.Media.wav arguments as the reference samples read below, so
        // mix and accompaniment can be compared sample by sample.
        Files.write(accompany.toPath(), server.Media.wav(220, 5));
        // Thread-safe list, because the pitch callback may be called from player threads while the
        // test thread reads it.
        List<Integer> tones = new CopyOnWriteArrayList<>();

        List<Integer> scores = sing(accompany, tones);

        short[] sung = samples(new File(dir, "voice.wav"));
        short[] mix = samples(new File(dir, "rec/saved.wav"));
        // 88200 samples within 2048; at a 44100 Hz mono rate that is the two seconds sing() runs,
        // and the tolerance absorbs buffer size and timing.
        assertEquals(88200, sung.length, 2048);
        assertEquals(sung.length, mix.length);
        short[] tone = samples(server.Media.wav(220, 5));
        // Sample 30000 lies well inside both files. The mix must differ from the raw voice but
        // equal voice plus accompaniment within 1 for rounding, so mixing is plain addition
        // aligned at sample 0.
        int i = 30000;
        assertNotEquals(sung[i], mix[i]);
        assertEquals(sung[i] + tone[i], mix[i], 1);
        // 69 is the MIDI note number of A4 at 440 Hz, so the reported tone must match the fake
        // microphone's pitch.
        assertTrue(tones.contains(69));
        assertTrue(scores.stream().allMatch(s -> s > 50 && s <= 100));
    }

    @Test
    public void overAnAccompanimentThatIsNoPcmWavTheVoiceIsSavedAlone() throws Exception {
        File accompany = new File(dir, "song.mp3");
        // Bytes that start with an MP3 tag marker and no RIFF header, so the player has no PCM
        // accompaniment to mix.
        Files.write(accompany.toPath(), "ID3 not a wave".getBytes("UTF-8"));

        sing(accompany, new CopyOnWriteArrayList<>());

        byte[] voice = Files.readAllBytes(new File(dir, "voice.wav").toPath());
        // More than the 44-byte header plus 80000 data bytes (40000 samples). Byte equality with
        // saved.wav shows the voice was saved unmixed.
        assertTrue(voice.length > 44 + 80000);
        assertTrue(Arrays.equals(voice, Files.readAllBytes(new File(dir, "rec/saved.wav").toPath())));
    }

    @Test
    public void theOldAudioPathsCloudSessionRecordsAWav() throws Exception {
        File saved = new File(dir, "cloud.wav");
        // Singleton session; it records from the fake microphone into the path set just before
        // prepare.
        CloudSongSession session = CloudSongSession.getInstance();
        session.setRecordPath(saved.getPath());
        session.prepare();
        session.start();
        // Real sleep, because the fake microphone delivers samples only as fast as wall time
        // allows.
        Thread.sleep(1200);
        session.stop();

        short[] voice = samples(saved);
        // At least 22050 samples must have been written in the 1.2 s run.
        assertTrue(voice.length >= 22050);
        int peak = 0;
        // 200 samples cover a full 440 Hz period at any rate up to 88 kHz, so the sine's peak of
        // 6000 must appear among them if samples were saved unscaled.
        for (int i = 0; i < 200; i++) {
            peak = Math.max(peak, Math.abs(voice[i]));
        }
        assertEquals(6000, peak, 100);
    }

    @Test
    public void recordingWithoutEarBackTheVoiceVolumeIsTheRecordersOwn() throws Exception {
        // Same preference value that sing() and the end-to-end test set before building a player.
        Prefs.putInt("KURO_OK_AUDIO_VERSION", 1);
        File accompany = new File(dir, "song.wav");
        Files.write(accompany.toPath(), server.Media.wav(220, 5));
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        SongPlayer player = new SongPlayer(new PlayUISurfaceView(host.get()), 3, 0, true, "s1", 720, 1280, host.get());
        player.setPlayerCallback(new Callback());
        player.setMp3Path(accompany.getPath());
        player.setRecordPaths(new File(dir, "rec/saved.wav").getPath(), new File(dir, "voice.wav").getPath());
        // Saved first, then restored after reading, so the 0.3 set below cannot leak into later
        // tests through the static field.
        float global = AppUtils.vocalVolume;
        player.startPlayback(true, false);
        player.setVocalVolume(0.3f);
        // Both values are read while the player is live. The recorder must report 0.3, while
        // AppUtils.vocalVolume must still hold the value saved above.
        float recorder = player.getRecordVolume(), kept = AppUtils.vocalVolume;
        AppUtils.vocalVolume = global;
        player.release();
        player.destroy();
        host.pause().stop().destroy();
        assertEquals(0.3f, recorder, 0.001f);
        assertEquals(global, kept, 0.001f);
    }

    @Test
    public void aClosedSingScreensPlayerThreadEnds() throws Exception {
        model.SongInfo song = new model.SongInfo();
        song.setSongId("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.app.hero.ui.PlayActivity.class)
                .putExtra("mode", 1).putExtra("songInfo", song);
        // Snapshot of the threads that already exist, so the worker found below is one the
        // activity started, not a thread left by another test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<com.app.hero.ui.PlayActivity> play = Robolectric.buildActivity(com.app.hero.ui.PlayActivity.class, intent).setup();
        // Runs pending main-thread work so the activity has started its worker before threads are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        // get() throws if no new thread named "myThread" exists, which fails the test before
        // teardown.
        Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("myThread") && !before.contains(t)).findFirst().get();
        play.pause().stop().destroy();
        // Waits up to 2 s for the worker to end after destroy.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void eachScoreIsDrawnBesideItsOwnLabel() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        StartApp.settle();
        ScoreView view = new ScoreView();
        view.setVisible(true);
        view.setSingleScore(88);
        view.setTotalScore(93);
        Map<String, Float> at = new HashMap<>();
        // Canvas stub that records only each text's x; a text drawn twice keeps its last x.
        view.drawScore(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                at.put(text, x);
            }
        }, 0, true);
        view.release();
        host.pause().stop().destroy();
        // Expects left-to-right order: single-score label, 88, total-score label, 93. The map is
        // printed if the check fails.
        assertTrue(at.toString(), at.get("单句得分") < at.get("88") && at.get("88") < at.get("综合得分") && at.get("综合得分") < at.get("93"));
    }

    /** Taps the view where it is on screen, as a finger does: the touch goes to whatever takes it there. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View decor = view.getRootView();
        // Sent to the root view so normal hit-testing picks whichever view is on top at that
        // point. Action down at time 0, up at 50 ms.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aSongFoundBySearchIsDownloadedSungScoredAndItsRecordingBecomesAnMp3() throws Exception {
        ((com.app.hero.ui.context.HeroApplication) RuntimeEnvironment.getApplication()).initApp();
        // Drains the startup work of initApp before signing in and searching.
        StartApp.settle();
        SongJobsTest.signIn("100001");
        Prefs.putInt("KURO_OK_AUDIO_VERSION", 1);   // as the server config's recorderVer 1 sets it
        com.app.hero.ui.QuerySongActivity search = SongJobsTest.open(com.app.hero.ui.QuerySongActivity.class);
        ((EditText) search.findViewById(R.id.queryEditAuto)).setText("晚风");
        // A key-up of Enter on the query field submits the search.
        search.findViewById(R.id.queryEditAuto).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        StartApp.settle();
        Activity rank = SongScreensTest.clickRow(search, search.getListView(), "晚风里的灯");
        // Each test's device has new files: the page downloads the song again, whichever test picked it before.
        app.chorus.download.DownloadManager.getInstance().remove("1001");

        tap(rank.findViewById(R.id.downBtn));
        StartApp.settle();
        // The download screen is built from the intent the rank screen fired when tapped.
        Activity download = SongJobsTest.open(com.app.hero.ui.player.kt.PriviNixDownloadActivity.class, shadowOf(rank).getNextStartedActivity());
        // Polls up to 5 s, settling each round, until the download screen offers to start singing.
        for (int i = 0; i < 50 && !SongJobsTest.shows(download, "开始演唱"); i++) {
            Thread.sleep(100);
            StartApp.settle();
        }
        // The player plays as long as the file the app downloaded lasts.
        File song = new File(app.util.PathEncoder.SongPaths.INSTANCE.getSongFilePath("1001"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(wavMillis(song), 0));
        download.findViewById(R.id.privinix_download_progess_tv).performClick();
        // Starting to sing fires the sing screen's intent; singToTheEnd runs it to completion and
        // returns the recordings screen.
        Activity records = singToTheEnd(shadowOf(download).getNextStartedActivity());
        assertTrue(StartApp.describe(records), SongJobsTest.shows(records, "晚风里的灯"));
        // The newest stored record is at index 0; its score must exceed 50 and be shown with the
        // score suffix.
        AwardData record = LocalSongStore.getInstance().getSongList().get(0);
        assertTrue(record.getScore() > 50 && SongJobsTest.shows(records, record.getScore() + "分"));

        File mp3 = new File(record.getStoreDir(), record.getFileName() + "_mp3");
        // Waits up to 10 s for the MP3 file to exist and for WavPathStore to hold no pending
        // paths.
        for (int i = 0; i < 100 && (!mp3.exists() || WavPathStore.getInstance().hasPaths()); i++) {
            Thread.sleep(100);
        }
        File plain = new File(dir, "sung.mp3");
        // The stored MP3 is enciphered; a deciphered copy is written to the scratch folder for
        // inspection.
        FileCipher.decryptFile(mp3.getPath(), plain.getPath());
        byte[] bytes = Files.readAllBytes(plain.toPath());
        // 0xFF followed by a byte with its top three bits set is the 11-bit MPEG audio frame sync,
        // so the file starts with an MP3 frame.
        assertTrue(bytes.length > 1000 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xe0) == 0xe0);
    }

    @Test
    public void theTonesSavedAfterSingingReadBackAsSung() throws Exception {
        String path = new File(dir, "tones").getPath();
        // Entries built as (time, tone) per the getters checked below; the list is copied into an
        // ArrayList before saving.
        SecureFileUtils.saveVEntries(path, new ArrayList<>(Arrays.asList(new TimeEntry(100, 60), new TimeEntry(200, 62), new TimeEntry(300, 64))));
        TimeEntry[] tones = SecureFileUtils.readVEntries(path);
        // The file must return all three entries in saved order; entries 1 and 2 are checked field
        // by field.
        assertEquals(3, tones.length);
        assertEquals(200, tones[1].getTime());
        assertEquals(62, tones[1].getTone());
        assertEquals(300, tones[2].getTime());
        assertEquals(64, tones[2].getTone());
    }

    @Test
    public void theEditorRenamesTheRecording() throws Exception {
        AwardData record = new AwardData();
        record.setId("r1");
        record.setRecordId("r1");
        record.setSongName("晚风(清唱)");
        record.setStoreDir(dir.getPath());
        record.setFileName("r1.wav");
        // Saved first so the editor, and findRecord afterwards, can look it up by id r1.
        LocalSongStore.getInstance().saveRecord(record);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordEditActivity.class)
                .putExtra("editType", 1).putExtra("recordData", record);
        Activity editor = Robolectric.buildActivity(RecordEditActivity.class, intent).setup().get();

        EditText name = editor.findViewById(R.id.record_name_edit);
        // The editor shows the name with the parenthetical suffix stripped; renaming then keeps
        // that suffix.
        assertEquals("晚风", name.getText().toString());
        name.setText("夜归人");
        // With editType 1 the lyric editor is not shown.
        assertTrue(editor.findViewById(R.id.lyric_edit).isShown() == false);
        TextView done = editor.findViewById(R.id.topRightTV);
        assertEquals("完成", done.getText().toString());
        ((View) done.getParent()).performClick();

        // Both the store and the result intent carry the new name with the suffix re-appended, and
        // the editor finishes.
        assertEquals("夜归人(清唱)", LocalSongStore.getInstance().findRecord("r1").getSongName());
        assertEquals("夜归人(清唱)", shadowOf(editor).getResultIntent().getStringExtra("songName"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theSpeechCheckRunsOnTheCapturedVoiceAndRecognizesNothing() throws Exception {
        BaseSpeechAnalyzer analyzer = new BaseSpeechAnalyzer() {
            // Stubbed to do nothing, so the test drives the analyser's lifecycle itself.
            @Override
            public void checkAndStart(Activity activity, Song song, Function1<? super Boolean, Unit> callback) {
            }
        };
        RoomInfo room = new RoomInfo();
        room.roomId = "501";
        analyzer.setRoomInfo(room);
        // Two lyric lines covering 0–1000 ms and 1000–2000 ms.
        analyzer.setLyrics(new LyricLine[]{line(0, 1000, "晚风轻轻吹过"), line(1000, 2000, "夜色慢慢落下")}, false);
        FriendInfo singer = new FriendInfo();
        singer.songInfo = new SongInfo();
        singer.songInfo.speechParams = "0.5|1|1.0|0";
        // 77 is also passed to stopAnalysis, and with room id 501 it forms the "501_77" key that
        // names the log file read below.
        singer.songInfo.setUpdateTime(77);
        singer.songInfo.setSongName("晚风");
        analyzer.beginSong(singer);

        // 16000 Hz mono 16-bit; reads go through the fake microphone installed in setUp.
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 6400);
        mic.startRecording();
        short[] samples = new short[1600];
        // 22 reads of 1600 samples, 100 ms each at the fake microphone's pace, give about 2.2 s,
        // past the end of the second lyric line. Each chunk is repacked as 3200 little-endian
        // bytes.
        for (int i = 0; i < 22; i++) {
            mic.read(samples, 0, samples.length);
            ByteBuffer bytes = ByteBuffer.allocate(3200).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(samples);
            analyzer.feedAudio(bytes.array(), 3200);
            Thread.sleep(30);
        }
        mic.release();
        // A pause before stopping, so the analysis has finished with the fed audio.
        Thread.sleep(200);
        analyzer.stopAnalysis(77, null);

        // Log location: a cache folder named by the MD5 of a fixed label, holding a dot-file named
        // by the MD5 of "501_77".
        String log = new String(Files.readAllBytes(new File(DataCache.Companion.getCacheFilePath(
                "/" + Md5Util.stringMd5("SpeechLogRecord")), "." + Md5Util.stringMd5("501_77")).toPath()), "UTF-8");
        // A pure sine holds no speech, so each lyric line must be logged with empty recognised
        // text and metric 1.000, and both lines counted as sung.
        assertTrue(log, log.contains("no recognition:0\nlrc:晚风轻轻吹过,startTime:0,endTime:1000,speechTxt:,metric:1.000")
                && log.contains("no recognition:1000\nlrc:夜色慢慢落下,startTime:1000,endTime:2000,speechTxt:,metric:1.000")
                && log.contains("lines:2/2 sung:2"));
    }

    private static LyricLine line(long start, long end, String text) {
        LyricLine line = new LyricLine();
        line.startTime = start;
        line.endTime = end;
        line.text = text;
        return line;
    }

    @Test
    public void aRecordingIsSharedThroughTheShareSheetAndWeChatReportsItsError() throws Exception {
        AwardData record = new AwardData();
        record.setId("r2");
        record.setRecordId("r2");
        record.setSongName("晚风(清唱)");
        LocalSongStore.getInstance().saveRecord(record);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager share = new ShareManager(host);

        share.shareRecordById("r2", true);
        String sheet = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // texts() bounds every label with '|', so these checks match whole entries of the share
        // sheet, not parts of longer labels.
        assertTrue(sheet, sheet.contains("|" + host.getString(R.string.weixin) + "|")
                && sheet.contains("|" + host.getString(R.string.qq_str) + "|"));
        share.shareToWeixin();
        String error = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // After shareToWeixin the newest dialog must contain the R.string.unstall_weixin text.
        assertTrue(error, error.contains(host.getString(R.string.unstall_weixin)));
    }

    /**
     * Depth-first text dump that includes hidden views, unlike SongJobsTest.texts. Each label ends
     * in '|', and each child's leading '|' is dropped, so a group holding "A" and "B" gives
     * "|A|B|".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder("|");
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)).substring(1));
            }
        }
        return out.toString();
    }

    /** Sings two seconds over the accompaniment on the sing screen's player; the pitch scores shown. */
    private List<Integer> sing(File accompany, List<Integer> tones) throws Exception {
        Prefs.putInt("KURO_OK_AUDIO_VERSION", 1);
        // Registers a 5000 ms duration for the accompaniment path, so ShadowMediaPlayer can
        // prepare it whatever its contents.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(accompany.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> scores = new CopyOnWriteArrayList<>();
        SongPlayer player = new SongPlayer(new PlayUISurfaceView(activity), 3, 0, true, "s1", 720, 1280, activity);
        // Captures each pitch score and tone into the caller's list and the returned list.
        player.setPlayerCallback(new Callback() {
            @Override
            public void onPitchScore(byte pitchScore, short tone) {
                scores.add((int) pitchScore);
                tones.add((int) tone);
            }
        });
        player.setMp3Path(accompany.getPath());
        player.initScoreLists(new File(dir, "a").getPath(), new File(dir, "b").getPath(),
                new File(dir, "c").getPath(), new File(dir, "d").getPath());
        player.setRecordPaths(new File(dir, "rec/saved.wav").getPath(), new File(dir, "voice.wav").getPath());
        // Playback is started with recording, then resumed; the player starts running only after
        // resumePlayback.
        player.startPlayback(true, false);
        player.resumePlayback();
        // Ten rounds of 200 ms: looper time advances together with real sleep, because the fake
        // microphone's samples arrive in wall time.
        for (int ms = 0; ms < 2000; ms += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
        // Stopping ends the session whose WAV files the callers then read.
        player.stopPlayback();
        return scores;
    }

    /** Opens the sing screen and sings until it ends; my recordings, which it opens then. */
    static Activity singToTheEnd(Intent sing) throws Exception {
        com.app.hero.ui.PlayActivity play = SongJobsTest.open(com.app.hero.ui.PlayActivity.class, sing);
        // The accompaniment's clock runs with the microphone's, which hears the 440 Hz voice.
        for (int i = 0; i < 200 && !play.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The recordings screen is opened from the intent the finished sing screen fired.
        return SongJobsTest.open(com.app.hero.ui.MyRecordSongActivity.class, shadowOf(play).getNextStartedActivity());
    }

    /** A PCM WAV's length in ms, by its header's byte rate. */
    static int wavMillis(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Bytes 28–31 of a canonical 44-byte WAV header hold the byte rate. E.g. one second at
        // 44100 Hz mono 16-bit is 88244 bytes, and (88244 - 44) * 1000 / 88200 = 1000 ms.
        return (int) ((bytes.length - 44) * 1000L / ByteBuffer.wrap(bytes, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    static short[] samples(File wav) throws Exception {
        return samples(Files.readAllBytes(wav.toPath()));
    }

    static short[] samples(byte[] wav) {
        // Expects a canonical 44-byte header: a RIFF tag, and a data-size field at offset 40 equal
        // to everything after the header.
        assertEquals("RIFF", new String(wav, 0, 4));
        ByteBuffer data = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(wav.length - 44, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // Two bytes per sample; an odd trailing byte is dropped.
        short[] out = new short[(wav.length - 44) / 2];
        data.asShortBuffer().get(out);
        return out;
    }

    /**
     * No-op PlayerCallback; tests override only the methods they observe.
     */
    static class Callback implements PlayerCallback {
        public void onSingStart() { }
        public void onSongEnd() { }
        public void onProgress(int positionMs) { }
        public void onPlayComplete() { }
        public void onDuration(int durationMs) { }
        public void onPitchScore(byte pitchScore, short tone) { }
        public void onLineScore(int lineScore) { }
        public void onMagicEditEnd() { }
    }
}

