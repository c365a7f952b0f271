/*
 * Checks whether an hour and minute fall inside a daily "HH:mm" window; a missing bound means
 * always inside, and an end before the start wraps past midnight.
 */
package com.app.hero.ui.page.live

import app.coroutine.toIntOrZero

interface TimeWindow {
    val startTime: String?
    val endTime: String?

    /** Whether the time [hour]:[min] falls in this window; see [Matcher2.isInWindow]. */
    fun isInWindow(hour: Int, min: Int): Boolean = Matcher2.isInWindow(this, hour, min)

    object Matcher2 {
        // 首先判断是否在活动时间范围内
        fun isInWindow(tw: TimeWindow, hour: Int, min: Int): Boolean {
            val (st, et) = tw.startTime to tw.endTime
            if (st.isNullOrEmpty() || et.isNullOrEmpty()) return true

            // 分钟数
            val cur = hour * 60 + min
            // Converts "12:30" to 750 minutes; text without a colon gives 0, and parts after the
            // second are dropped.
            val parse = { s: String ->
                val arr = s.split(":")
                if (arr.size < 2) 0 else arr.map { it.toIntOrZero() }.take(2).reduce { a, b -> a * 60 + b }
            }
            val sst = parse(st)
            // 结束时间小于开始时间，当成时间跨度了第二天
            val set = parse(et).run {
                if (this < sst) this + 1440
                else this
            }
            // For 22:00–02:00 the range is 1320..1560, so 01:00 (60) matches through 60+1440=1500;
            // both bounds are inclusive.
            return cur in sst..set || cur + 1440 in sst..set
        }
    }
}
