/*
 * Picks a host for a set of lines by testing them all in parallel and taking the first one that
 * finishes without an error. optimizeHosts starts one HostSpeedTester thread per line. Each
 * finished test goes to onHostChecked, which may choose the winner, uploads the test result and
 * counts down pending. The instance monitor guards the winner choice and the countdown. In the
 * parallel case the listener is called on the main thread, with the winning line's host URL or
 * with an empty string when no test succeeded.
 */
package app.bgmusic

import app.chorus.download.UserSession
import roomdata.KlineItem
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.speedtest.HostSpeedTester
import app.speedtest.HostTestResult
import app.util.AppUtils
import app.util.Logger
import app.util.TextLayout
import com.app.hero.ui.context.HeroApplication
import org.json.JSONObject

class HostOptimizer {
    /**
     * Stays -1 until a winner is chosen; it is then set to 1 as a flag, not as a line index.
     */
    private var fastestIndex = -1
    private var optimizing = false
    /**
     * Number of tests still outstanding in the current run.
     */
    private var pending = 0

    interface HostListener {
        fun onHostSelected(url: String)
    }

    fun optimizeHosts(lines: ArrayList<KlineItem>, listener: HostListener) {
        // A second call while a run is active is ignored, and its listener is never called.
        if (optimizing) {
            Logger.log("KLive", "连接地址优化中")
            return
        }

        optimizing = true
        fastestIndex = -1
        pending = lines.size

        if (lines.isEmpty()) {
            optimizing = false
            listener.onHostSelected("")
            return
        }

        // A single line is returned directly without testing, with a null or empty host URL turned
        // into an empty string.
        if (pending < 2) {
            val line = lines[0]
            if (line.getHostUrl().isNullOrEmpty()) {
                line.setHostUrl("")
            }
            optimizing = false
            listener.onHostSelected(line.getHostUrl()!!)
            return
        }

        val self = this
        for (line in lines) {
            val resultInfo = HostTestResult()
            resultInfo.setHost(line.getId().toString())
            resultInfo.setIp(line.getHostUrl())
            resultInfo.setUrl(line.getUrl())

            val tester = HostSpeedTester(resultInfo) {
                onHostChecked(self, listener, it)
            }
            Thread(tester).start()
        }
    }

    /**
     * Later results no longer choose a winner or report failure, but they are still uploaded and
     * counted down.
     */
    fun stopOptimize() {
        optimizing = false
    }

    private fun uploadResultAsync(resultInfo: HostTestResult, tag: Int) {
        Thread { uploadCheckResult(resultInfo, tag) }.start()
    }

    private fun uploadCheckResult(resultInfo: HostTestResult, tag: Int) {
        try {
            // A null or empty user id text is sent as 0.
            val userId = UserSession.getInstance().getUserIdText()
                ?.ifEmpty { "0" }
                ?: "0"

            val url = UrlConfig.getUrlForPath(ApiEndpoint.UPLOAD_OPTIMISED_DATA)
            // The form body carries the line id, the timings, tag 1 for the chosen host or 0
            // otherwise, and type 1 for a valid result or 2 otherwise.
            val text = TextLayout.concat(
                "lineId=",
                resultInfo.getHost(),
                "&userId=",
                userId,
                "&startTime=",
                resultInfo.getStartTime(),
                "&endTime=",
                resultInfo.getEndTime(),
                "&upTime=",
                resultInfo.getUpTime(),
                "&downTime=",
                resultInfo.getDownTime(),
                "&allTime=",
                resultInfo.getElapsed(),
                "&fastest=",
                tag,
                "&type=",
                if (resultInfo.isValid()) 1 else 2
            )

            Logger.kLog("优化结果:$text")
            // The body passes through AppUtils.encryptBytes. Success means a JSON reply whose "o"
            // equals 0; every failure or exception is only logged.
            val res = HttpClientUtil().sendPostForString(url, AppUtils.encryptBytes(text))
            if (res != null && res.isNotEmpty()) {
                val json = JSONObject(res)
                if (!json.isNull("o") && json.getInt("o") == 0) {
                    Logger.log("KLive", "Upload result of check network is successed!")
                    return
                }
            }

            Logger.log("KLive", "Upload result of check network is fail $res")
        } catch (e: Exception) {
            Logger.log("KLive", "Upload result of check network is error:$e")
        }
    }
    companion object {
        private fun onHostChecked(
            optimizer: HostOptimizer,
            listener: HostListener,
            result: HostTestResult
        ) {
            var tag = 0

            // Only the first error-free result of an active run passes this check, because the
            // flag is set under the same lock.
            synchronized(optimizer) {
                if (optimizer.optimizing &&
                    optimizer.fastestIndex == -1 &&
                    result.getErrorMessage() == null
                ) {
                    optimizer.fastestIndex = 1
                    tag = 1
                    HeroApplication.postToMainThread {
                        notifyHostUrl(listener, result)
                    }
                }
            }

            // Every result is uploaded, the winner with tag 1 and the rest with 0; the upload
            // thread is started from the main thread.
            HeroApplication.postToMainThread {
                uploadHostResult(optimizer, result, tag)
            }

            // Decremented under the lock, so each caller gets a distinct value and a single caller
            // sees zero and ends the run.
            val remaining = synchronized(optimizer) { --optimizer.pending }
            if (remaining > 0) {
                return
            }

            // With three lines that all fail, the third result brings pending to 0 with no winner
            // set, so the listener gets an empty string.
            if (optimizer.optimizing && optimizer.fastestIndex == -1) {
                HeroApplication.postToMainThread {
                    reportNoBestHost(listener)
                }
            }

            optimizer.optimizing = false
            Logger.log("KLive", "连接地址优化结束")
        }

        private fun notifyHostUrl(
            listener: HostListener,
            result: HostTestResult
        ) {
            // The result's IP was set from the line's host URL, so the listener receives that URL.
            listener.onHostSelected(result.getIp())
        }

        private fun uploadHostResult(
            optimizer: HostOptimizer,
            result: HostTestResult,
            tag: Int
        ) {
            optimizer.uploadResultAsync(result, tag)
        }

        private fun reportNoBestHost(listener: HostListener) {
            Logger.log("KLive", "没找到最好的连接")
            listener.onHostSelected("")
        }
    }
}
