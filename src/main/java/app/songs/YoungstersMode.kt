/*
 * Enforces a youngsters mode. When its preference is on, a background thread counts each second of
 * use per day in preferences. Once a daily limit is reached, or the clock enters a night window,
 * the thread stops itself and posts a one-time dialog to the main thread, shown on the top
 * activity. When the mode is off, it may instead fetch a status from YoungstersApi on another
 * thread, at most once per stored interval, and show a dialog that depends on the reply. The
 * shared instance holds the worker field: startMonitoring starts the work, and stop and reset end
 * the loop by clearing that field.
 */
package app.songs

import android.app.Activity
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.HeroApplication
import app.dialog.ConfirmDialog
import teenmode.YoungstersDialog
import app.util.Clock
import util.Logger
import app.util.Prefs
import app.util.ResourceTextHelper
import java.util.Calendar

class YoungstersMode {
    /**
     * The running monitor thread. The loop keeps going only while this still refers to its own
     * thread, so setting it to null or to another thread ends the old loop after its current
     * sleep.
     */
    private var worker: Thread? = null
    /**
     * 2400 seconds of counted use per day before the time-up dialog.
     */
    private val maxUseTime = 40 * 60 //最大使用时间 单位秒
    /**
     * Night window from 22:00 to 06:00; because the start is later than the end, isWithinTimeRange
     * takes its midnight-crossing branch.
     */
    private val nightStartHour = 22 //夜间模式开始时间(小时)
    private val nightEndHour = 6    //夜间模式结束时间(小时)

    //是否在指定时间之间
    private fun isWithinTimeRange(
        beginHour: Int, beginMin: Int,
        endHour: Int, endMin: Int
    ): Boolean {
        val now = System.currentTimeMillis()
        val calNow = Calendar.getInstance()
        calNow.timeInMillis = now
        val calStartTime = Calendar.getInstance()
        calStartTime.timeInMillis = now
        calStartTime[Calendar.HOUR_OF_DAY] = beginHour
        calStartTime[Calendar.MINUTE] = beginMin
        val calEndTime = Calendar.getInstance()
        calEndTime.timeInMillis = now
        calEndTime[Calendar.HOUR_OF_DAY] = endHour
        calEndTime[Calendar.MINUTE] = endMin

        // When start precedes end, now must lie between them inclusive. Otherwise the window wraps
        // past midnight, so now counts if it is after today's start or before today's end. For
        // example, 22 to 6 gives true at 23:30 and at 05:00, and false at 12:00.
        if (calStartTime.before(calEndTime)) {
            return !calNow.before(calStartTime) && !calNow
                .after(calEndTime)
        }
        //当夜间模式跨过夜里12点
        return calStartTime.before(calNow) || calNow.before(calEndTime)
    }

    private fun monitorUsage() {
        var showedDialog = false
        while (worker === Thread.currentThread()) {
            try {
                Thread.sleep(1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (worker !== Thread.currentThread()) break
            // The stored value is "date_seconds". A missing entry defaults to today with 0
            // seconds, and a stored date other than today restarts the count at 0.
            val today = Clock.currentDate()
            var useTime: String =
                Prefs.getString("YOUNGSTERS_MODE_USE_TIME", "$today${'_'}0")
            val items = useTime.split("_")
            useTime = items[0]
            var sec = items[1].toLong()
            // 不是今天则重置时间
            if (useTime != today)
                sec = 0
            sec++
            if (sec >= maxUseTime) {
                //显示时长超时提示，只提示一次
                if (!showedDialog) {
                    showedDialog = true
                    // Clearing worker makes the while condition fail after continue, so the thread
                    // ends and posts the dialog only once; the count is not saved on this path.
                    worker = null
                    HeroApplication.postToMainThread { this.showTimeUpDialog() }
                }
                continue
            }
            // Only reached below the limit. During the night window the second is not saved, so
            // night time is not added to the count.
            if (isWithinTimeRange(nightStartHour, 0, nightEndHour, 0)) {
                if (!showedDialog) {
                    showedDialog = true
                    worker = null
                    HeroApplication.postToMainThread { this.showNightDialog() }
                }
                continue
            }
            // Persists the incremented count, so "<today>_120" becomes "<today>_121" after one
            // more second.
            Prefs.putString("YOUNGSTERS_MODE_USE_TIME", "$today${'_'}$sec")
        }
    }

    //时长到了弹出对话框
    private fun showTimeUpDialog() {
        // Both dialogs use whichever activity is on top of ActivityStack when the posted block
        // runs.
        val activity: Activity = ActivityStack.getInstance().topActivity
        val dialog = YoungstersDialog(activity)
        dialog.showTimeUp()
    }

    //夜间模式弹出对话框
    private fun showNightDialog() {
        val activity: Activity = ActivityStack.getInstance().topActivity
        val dialog = YoungstersDialog(activity)
        dialog.showNight()
    }

    //显示青少年状态数据
    private fun showTripStatus() {
        // Runs on the thread started by startMonitoring; the reply is handed to the main thread
        // for any dialog.
        val api = YoungstersApi()
        val rStr = api.getYoungstersStatus()
        HeroApplication.postToMainThread { this.handleTripStatus(rStr) }
    }

    private fun handleTripStatus(rStr: String) {
        // A reply of "0" shows the trip dialog and "1" shows nothing. Any other reply is shown as
        // the text of a non-cancelable confirm dialog whose single button has no listener.
        if (rStr == "0") {
            //弹出青少年提示
            val activity: Activity = ActivityStack.getInstance().topActivity
            val dialog = YoungstersDialog(activity)
            dialog.showTrip()
        } else if (rStr != "1") {
            val activity = ActivityStack.getInstance().topActivity
            val normalDialog = ConfirmDialog(activity, null)
            normalDialog.setCancelable(false)
            normalDialog.setTitle(ResourceTextHelper.getStringRes(R.string.dia_prompt_str))
            normalDialog.setPositiveButton("确定", null)
            normalDialog.setMessage(rStr)
            normalDialog.show()
        }
    }

    fun startMonitoring() {
        val open = Prefs.getBoolean("YOUNGSTERS_MODE_STATUS", false)
        if (open) {
            // With the mode on, a second call while a worker is set returns without starting
            // another thread.
            if (worker != null) return

            worker = Thread { this.monitorUsage() }
            worker!!.start()
        } else {
            // The mode is off, so drop any running worker and let its loop end.
            worker = null
            val spPortal = Prefs.getBoolean("SUPPERT_YOUNGSTERS_SET", false)
            if (spPortal) {
                // Interval in seconds between status checks, 24 * 60 * 60 = 86400 by default.
                val spTime = Prefs.getInt("YOUNGSTERS_TRIP_SET_SPTIME", 24 * 60 * 60)
                var tripStatus = Prefs.getString("YOUNGSTERS_TRIP_STAUS", null)
                Logger.getInstance().debugLog("tripStatus:$tripStatus")
                // Checks when no time is stored, or when the stored time is at least spTime
                // seconds old. The new time is saved before the fetch starts, so the next check
                // waits a full interval whatever the reply.
                if (tripStatus == null || Clock.secondsBetween(tripStatus, Clock.currentTime()) >= spTime) {
                    tripStatus = Clock.currentTime()
                    Prefs.putString("YOUNGSTERS_TRIP_STAUS", tripStatus)
                    val task = Thread { this.showTripStatus() }
                    task.start()
                }
            }
        }
    }

    fun reset() {
        if (worker != null) {
            worker = null
        }
        // Removing the entry makes the next reading default to today with 0 seconds.
        Prefs.remove("YOUNGSTERS_MODE_USE_TIME")
    }

    fun stop() {
        worker = null
    }

    companion object {
        private var instance: YoungstersMode? = null

        /**
         * Created on the first call and reused afterwards, so every caller shares one worker
         * field.
         */
        fun getInstance(): YoungstersMode {
            if (instance == null) instance = YoungstersMode()
            return instance!!
        }
    }
}
