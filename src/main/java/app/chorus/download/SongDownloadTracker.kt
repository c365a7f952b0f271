/*
 * Simulates downloading one song at a time by running a 0-to-100 ValueAnimator and reporting each
 * stage to a DownloadListener. startDownload builds the animator and wires its update, lifecycle
 * and pause callbacks to private senders, which post Messages on the listener's handler. The start
 * and cancel senders also update the listener's current song, and the animator's end clears the
 * tracked download and switches the downloading flag off. currentDownload holds the single active
 * song and animator pair, so starting another song cancels the previous one, and cancelDownload
 * and isCurrent only match that one song.
 */
package app.chorus.download

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Message
import model.Song

/**
 * 歌曲下载状态跟踪器
 * 管理单首歌曲的下载生命周期，支持启动、暂停、完成和取消
 */
class SongDownloadTracker(private val listener: DownloadListener) {

    /**
     * Null when nothing is running; it is set just before start and cleared when the animator ends
     * or is cancelled.
     */
    private var currentDownload: Pair<Song, ValueAnimator>? = null

    fun startDownload(song: Song) {
        // A repeat request for the song already tracked leaves its running animator untouched.
        if (currentDownload?.first?.songId == song.songId) return
        // Cancelling first matters: the old animator's cancel and end callbacks run here and clear
        // currentDownload, which is only then replaced below.
        currentDownload?.second?.cancel()
        // 用 1.5 秒的 0~100 动画模拟下载进度
        val animator = ValueAnimator.ofInt(0, 100).apply {
            duration = 1500.toLong()
        }
        val songId = song.songId

        animator.addUpdateListener {
            sendProgress(animator.animatedValue as Int)
            // An integer value of 100 is reached only on the final frame, so completion follows
            // that frame's progress message.
            if (100 == animator.animatedValue) sendFinished(songId)
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                sendStarted(song)
            }

            // On Android this runs after completion and also after a cancel, so both paths end
            // with the downloading flag off.
            override fun onAnimationEnd(animation: Animator) {
                resetState()
            }

            override fun onAnimationCancel(animation: Animator) {
                sendCancelled(songId)
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })

        animator.addPauseListener(object : Animator.AnimatorPauseListener {
            override fun onAnimationPause(animation: Animator) {
                sendPaused(songId)
            }

            override fun onAnimationResume(animation: Animator) {}
        })

        currentDownload = song to animator
        animator.start()
    }

    fun cancelDownload(songId: String): Boolean {
        currentDownload?.let {
            if (it.first.songId == songId) {
                // cancel fires the cancel and end callbacks, which send the cancel message and
                // reset the state before the explicit null below.
                it.second.cancel()
                currentDownload = null
                return true
            }
        }

        return false
    }

    private fun sendStarted(song: Song) {
        listener.setCurrentSong(song)
        listener.setDownloading(true)
        // The four status messages share what code -103 and differ in arg1 and arg2: start 1/-3,
        // pause 2/-2, finish 3/-4, cancel 3/-1, and each carries the song id in obj.
        val message: Message = listener.handler.obtainMessage(-103, 1, -3, song.songId)
        listener.handler.sendMessage(message)
    }

    private fun sendProgress(progress: Int) {
        val msg: Message = listener.handler.obtainMessage()
        msg.what = -101
        // The progress value, 0 to 100, travels boxed in obj.
        msg.obj = progress
        listener.handler.sendMessage(msg)
    }

    private fun sendPaused(songId: String) {
        val pauseMsg = listener.handler.obtainMessage(-103, 2, -2, songId)
        listener.handler.sendMessage(pauseMsg)
    }

    private fun sendFinished(songId: String) {
        val handler = listener.handler
        val finished = handler.obtainMessage(-103, 3, -4, songId)
        handler.sendMessage(finished)
        // A second message with its own what code follows the status one, with the same args but
        // no song id.
        val done = handler.obtainMessage(-102, 3, -4)
        handler.sendMessage(done)
    }

    private fun sendCancelled(songId: String) {
        val cancelMsg = listener.handler.obtainMessage(-103, 3, -1, songId)
        listener.setCurrentSong(null)
        listener.handler.sendMessage(cancelMsg)
    }

    private fun resetState() {
        currentDownload = null
        listener.setDownloading(false)
    }

    fun isCurrent(songId: String): Boolean = songId == currentDownload?.first?.songId

    companion object

    interface DownloadListener {

        val handler: Handler

        fun setCurrentSong(song: Song?)

        fun setDownloading(downloading: Boolean)
    }
}
