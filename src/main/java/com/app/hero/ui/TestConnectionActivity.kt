/*
 * Measures how long joining a room takes, over up to three back-to-back rounds, and appends each
 * round's timings to an on-screen log. A click resets the state and calls startWorker. Its
 * background thread fetches and parses the room info (step 1), hands the room's lines to
 * HostOptimizer until a host is chosen (step 2), then creates an OkeLive session that enters the
 * room on that host (step 3). Each step's duration comes from markElapsedMillis, measured from the
 * previous mark. Entry success tears the session down and records the round on the UI thread,
 * which starts the next round; failure or disconnect tears it down and re-enables the button.
 */
package com.app.hero.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.api.RoomApi
import app.bgmusic.HostOptimizer
import app.chorus.download.UserSession
import app.gift2.UserInfo
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.OkeLiveListener
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import java.nio.ByteBuffer
import java.util.Hashtable

class TestConnectionActivity : SwipeBackActivity() {

    /**
     * Maps round number to that round's formatted result line; cleared at the start of each run.
     */
    private val resultLog = Hashtable<Int, String>()
    /**
     * Number of rounds recorded in the current run; the run stops once it reaches 3.
     */
    private var roundCount = 0
    private val klineLoader = HostOptimizer()
    private var logView: TextView? = null

    private var startButton: Button? = null

    /**
     * Time of the last mark, in milliseconds since the epoch; each step's duration is measured
     * from here.
     */
    private var lastTickMillis: Long = 0L

    /**
     * Returns the milliseconds since the previous mark and moves the mark to now. For example,
     * marks at 1000, 1250 and 1400 give 250 and then 150.
     */
    private fun markElapsedMillis(): Long {
        val now = System.currentTimeMillis()
        val diff = now - lastTickMillis
        lastTickMillis = now
        return diff
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_connectoin_layout)

        findViewById<TopBarView>(R.id.topbar_layout).setTitle("测试连接速度")
        logView = findViewById<TextView?>(R.id.logText)
        inputArea = findViewById<EditText?>(R.id.areaTxt)
        startButton = findViewById<Button?>(R.id.check_startBtn)

        // Clicking begins a new measurement run.
        startButton?.setOnClickListener { view: View? -> onStartButtonClick(view) }
    }

    /**
     * Stops any host selection still running. The session's listener is cleared before exit and
     * release so no callback reaches the activity while it is torn down.
     */
    override fun onDestroy() {
        klineLoader.stopOptimize()
        okeLive?.setListener(null)
        okeLive?.exit()
        okeLive?.release()
        okeLive = null
        super.onDestroy()
    }

    private var okeLive: OkeLive? = null
    private var inputArea: EditText? = null

    /**
     * Replaced only on a button click, not between rounds, so totalMillis keeps adding across the
     * rounds of one run.
     */
    private var timings = Timings()

    /**
     * Holds the three step durations and their running sum, all in milliseconds.
     */
    class Timings() {
        var step1Millis: Long = 0L
        var step2Millis: Long = 0L
        var step3Millis: Long = 0L
        var totalMillis: Long = 0L
    }

    private fun onStartButtonClick(view: View?) {
        // Kept disabled until the run finishes three rounds or a round aborts, so only one run is
        // in progress at a time.
        startButton?.isEnabled = false
        timings = Timings()
        roundCount = 0
        resultLog.clear()
        // Writes the input field's text as a header line for this run's results.
        appendLog((inputArea?.text.toString() + ":\n"))

        startWorker()
    }

    private fun appendLog(message: String) {
        // Rebuilds the whole text by concatenation, so it must run on the main thread. It also
        // assumes logView was found in onCreate.
        logView!!.text = logView!!.text.toString() + message
    }

    // One timed round: load the room info, pick a host, then enter the room
    private fun startWorker() {
        // A new thread is started for every round, because the room-info request blocks.
        Thread {
            val activity: TestConnectionActivity = this@TestConnectionActivity
            // Resetting the mark here makes step 1 cover only the room-info request and parsing.
            activity.lastTickMillis = System.currentTimeMillis()
            val userId = UserSession.current().loginUserId()
            // The same fixed room id is used for every round and is converted with toLong when
            // entering.
            val roomId = "1000"

            val api = RoomApi()
            val roomData = api.getRoomInfo(userId, roomId, 0)
            val roomInfo = api.parseRoomDetail(String(roomData, Charsets.UTF_8))

            // Example: if the fetch and parse take 250 ms, step1Millis is 250 and totalMillis
            // grows by 250.
            activity.timings.step1Millis = activity.markElapsedMillis()
            activity.timings.totalMillis += activity.timings.step1Millis

            // Stops any earlier optimization before starting a new one over this room's lines.
            activity.klineLoader.stopOptimize()
            activity.klineLoader.optimizeHosts(
                roomInfo.lines,
                object : HostOptimizer.HostListener {
                    override fun onHostSelected(url: String) {
                        // Step 2 spans from the end of parsing to this callback, so it covers the
                        // whole host selection.
                        activity.timings.step2Millis = activity.markElapsedMillis()
                        activity.timings.totalMillis += activity.timings.step2Millis

                        // The session is stored on the activity so that onDestroy and the
                        // callbacks below can tear it down. The activity is passed as the second
                        // argument.
                        activity.okeLive = OkeLive.createOkeLive(object : OkeLiveListener {
                            override fun onFailed(kind: Int, msg: String?) {
                                // A failure ends the run without recording the round.
                                abortRound(activity)
                            }

                            // Tears the session down in the same order as onDestroy: listener,
                            // exit, release, then null. It re-enables the button through
                            // runOnUiThread because the view must be touched on the main thread.
                            private fun abortRound(activity: TestConnectionActivity) {
                                activity.okeLive?.setListener(null)
                                activity.okeLive?.exit()
                                activity.okeLive?.release()
                                activity.okeLive = null
                                activity.runOnUiThread { activity.startButton?.isEnabled = true }
                            }

                            // Only onFailed, onDisConnected and onEnterSuccess affect the
                            // measurement. The other callbacks do nothing, or return an empty
                            // string, null, false, 0 or -1.
                            override fun onAcceptChorus(song: QueueSong?, user: QueueUser?, origin: QueueUser?) {}

                            override fun onAcceptLm(song: QueueSong?, user: QueueUser?, origin: QueueUser?) {}

                            override fun onBgMusicChangedEnd(filePath: String?) {}

                            override fun onDeleteSong(song: QueueSong?, operator: QueueUser?) {}

                            override fun onDeleteUser(user: QueueUser?, operator: QueueUser?) {}

                            override fun onDisConnected() {
                                // A disconnect is handled like a failure: the round is dropped and
                                // the button re-enabled.
                                abortRound(activity)
                            }

                            override fun onExitChorus(song: QueueSong?, user: QueueUser?, origin: QueueUser?) {}

                            override fun onExitLm(song: QueueSong?, user: QueueUser?, origin: QueueUser?) {}

                            override fun onEnterSuccess() {
                                // Step 3 runs from host selection to this callback. It covers
                                // creating the session, building the user info and entering. For
                                // example, a 500 ms entry after steps of 250 and 150 gives a round
                                // total of 900.
                                activity.timings.step3Millis = activity.markElapsedMillis()
                                activity.timings.totalMillis += activity.timings.step3Millis

                                // The session is only needed to prove the entry works, so it is
                                // released at once. A later round creates a fresh one.
                                activity.okeLive?.setListener(null)
                                activity.okeLive?.exit()
                                activity.okeLive?.release()
                                activity.okeLive = null
                                // Recording touches views and may start the next round, so it is
                                // posted to the main thread.
                                activity.runOnUiThread { recordRoundResult(activity) }
                            }

                            override fun onGetBgMusicFileNameCallBack(bankName: String?): String = ""
                            override fun onGetRTMPUrlForQueueSong(iid: Long): String? = null

                            override fun onGetSongFileName(song: QueueSong?): String = ""

                            override fun isAecEnabled(time: Long): Boolean = false

                            override fun onGetSongCount(count: Short) {}

                            override fun onGetSongModeIsSys(song: QueueSong?): Boolean = false
                            override fun onGameDataCallBack(buffer: ByteArray?) {}

                            override fun onHostMicGetSongDuration(song: QueueSong?): Int = 0
                            override fun onGiveupSing(song: QueueSong?) {}

                            override fun onHostModeGiveupSing(song: QueueSong?) {}
                            override fun onHostModeNextSong(next: QueueSong?, upcoming: QueueUser?) {}

                            override fun onHostModeSongAdd(next: QueueSong?, upcoming: QueueUser?) {}
                            override fun onHostModeSongListChanged(songs: Array<QueueSong>?) {}

                            override fun onHostModeSpecifySing(song: QueueSong?) {}
                            override fun onHostModeSpecifySingTiemout(song: QueueSong?) {}

                            override fun onHostModeStartSing(song: QueueSong?) {}
                            override fun onHostModeStopSing(song: QueueSong?) {}

                            override fun onKeyChanged(key: Byte) {}

                            override fun onLmAllMicMute(
                                user: QueueUser?,
                                operator: QueueUser?,
                                all: Boolean,
                                isMute: Boolean
                            ) {
                            }

                            override fun onLmAllOffline(song: QueueSong?, user: QueueUser?) {}
                            override fun onLmSwitch(song: QueueSong?, user: QueueUser?) {}
                            override fun onMoveSong(sourceIndex: Long, targetIndex: Long, index: Int) {}
                            override fun onMoveSong(song: QueueSong?, user: QueueUser?) {}
                            override fun onNextSong(song: QueueSong?, user: QueueUser?) {}
                            override fun onPlayAmbientEnd(index: Int) {}

                            override fun onPlayAmbientToneCallBack(index: Int): String = ""

                            override fun onPlayerStateChange(
                                isPlaying: Boolean,
                                currentTime: Int
                            ) {
                            }

                            override fun onPriorityCountChanged(song: QueueSong?) {}
                            override fun onPrioritySong(
                                index: Long,
                                usr_id: Long,
                                tgtIdx: Int,
                                wishCount: Short
                            ) {
                            }

                            override fun onPrioritySong(song: QueueSong?, user: QueueUser?, origin: Int) {}

                            override fun onReceiveOkPlayerState(state: Int, msg: Float) {}
                            override fun onRecordIsOpend() {}
                            override fun onRecvLyric(buffer: ByteArray?) {}
                            override fun onRecvMsg(data: ByteArray?, user: QueueUser?) {}
                            override fun onReqChorus(song: QueueSong?, user: QueueUser?) {}

                            override fun onReqLm(song: QueueSong?, user: QueueUser?) {}
                            override fun onRestoreSong(song: QueueSong?) {}
                            override fun onSongAdd(song: QueueSong, index: Int, isSuperMode: Boolean) {}
                            override fun onSongAdd(song: QueueSong?, user: QueueUser?) {}

                            override fun onExternalSourceOpen(sampleRate: Int, channelCount: Int) {}

                            override fun onExternalSourceAudioReady(buffer: ByteBuffer, length: Long): Int = -1

                            override fun onSongListChanged(songs: Array<QueueSong>?) {}

                            override fun onSpecifySing(song: QueueSong?) {}
                            override fun onSpecifySingTiemout(song: QueueSong?) {}

                            override fun onStartSing(song: QueueSong?) {}
                            override fun onStopSing(song: QueueSong?) {}

                            override fun onStramPlayerPlayTimeChanged(time: Float) {}

                            override fun onVoiceVolume(volume: Float, vmute: Long) {}
                            override fun on16kBufOut(buffer: ByteArray?, length: Int) {}

                            override fun onUpdateCacheUserInfo(musicuser_id: LongArray?) {
                            }

                            override fun onUserEnter(user: QueueUser?) {}
                            override fun onUserExit(user: QueueUser?) {}
                            override fun onUserListChanged(users: Array<QueueUser>?) {}

                            // Stores and prints this round's three step times and the running
                            // total. It then either ends the run or starts another round on a new
                            // thread.
                            private fun recordRoundResult(activity: TestConnectionActivity) {
                                activity.roundCount++
                                activity.resultLog.put(
                                    activity.roundCount,
                                    "第" + activity.roundCount +
                                            "次(第1步用时:" + activity.timings.step1Millis +
                                            ",第2步用时:" + activity.timings.step2Millis +
                                            ",第3步用时:" + activity.timings.step3Millis +
                                            ",总耗时:" + activity.timings.totalMillis + ")"
                                )
                                // Reads the entry just stored; roundCount here is the same
                                // activity field as activity.roundCount.
                                appendLog(activity.resultLog.get(roundCount).toString())
                                appendLog("\n\n")
                                // After the third recorded round the button is re-enabled and no
                                // further round starts.
                                if (activity.roundCount >= 3) {
                                    startButton?.isEnabled = true
                                } else {
                                    startWorker()
                                }
                            }
                        }, activity)

                        // User info sent along when entering the room
                        val mySongPath = UserSession.current()
                            .getSongPath(userId) ?: " "
                        // Apart from the song path, every field comes from the parsed room info
                        // rather than the session.
                        val me = UserInfo(
                            roomInfo.userId,
                            mySongPath,
                            roomInfo.userType,
                            roomInfo.level,
                            roomInfo.vipLevel,
                            roomInfo.country,
                            roomInfo.city,
                            roomInfo.birthday,
                            roomInfo.charm(),
                            roomInfo.avatarUrl
                        )
                        // The chosen host must be set before enter. The user info is sent as UTF-8
                        // JSON bytes together with the numeric room and user ids.
                        activity.okeLive?.apply {
                            setUrl(url)
                            enter(
                                roomId.toLong(),
                                userId.toLong(),
                                UserInfo.getJson(me).toByteArray(Charsets.UTF_8),
                                0
                            )
                        }
                    }
                },)
        }.start()
    }

}
