/*
 * Gson-mapped room ad slot holding an image root, its pictures and raw timing fields, which the
 * getters turn into millisecond values, with a floor or null for unset values.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.model.CachedModel
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

/**
 * 房间广告图
 *
 */
data class RoomAdPointInfo(
    @SerializedName("a")
    private val imgRoot: String = "",
    @SerializedName("b")
    private val _interval: Int = 0,                    // 轮播间隔
    @SerializedName("c")
    private val picArray: List<RoomAdPic> = listOf(),
    @SerializedName("d")
    private val _showInterval: Int = 0,               // 显示间隔
    @SerializedName("e")
    private val _showDuration: Int = 0,               // 显示时长
    @Expose(deserialize = false, serialize = false)
    private val isVisible: Boolean = true,            // 是否可见
) : CachedModel() {
    override fun toString(): String {
        return "RoomADPointInfo(imgRoot=$imgRoot, _interval=$_interval, picArray=$picArray, _showInterval=$_showInterval, _showDuration=$_showDuration, isVisible=$isVisible)"
    }

    fun getImgRoot() = imgRoot

    /**
     * The raw value is used as milliseconds with a floor of 1000, so 0 or 300 give 1000 while 2500
     * stays 2500.
     */
    fun getIntervalMillis(): Int = _interval.coerceAtLeast(1000)

    /**
     * The raw value is in seconds, and zero or below yields null, e.g. 5 gives 5000L.
     */
    fun getShowIntervalMillis() = if (_showInterval <= 0) null else _showInterval * 1000L

    fun getShowDurationMillis() = if (_showDuration <= 0) null else _showDuration * 1000L

    fun getPicArray() = picArray

    fun isVisible() = isVisible
}
