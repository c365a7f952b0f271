/*
 * Describes a stage background resource read by Gson from single-letter JSON keys, and turns its
 * raw integer flags into booleans and a clamped mask opacity.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ResourceSpec
import com.google.gson.annotations.SerializedName
import app.coroutine.RoomStageKeys

data class RoomStageBG(
    @SerializedName("a") val id: Int = 0,
    @SerializedName("b") override val version: Int = 0,
    @SerializedName("c") override val url: String = "",
    @SerializedName("d") val type: Int = 0,
    /**
     * 模糊边缘：1:启用
     */
    @SerializedName("e") private val _blurEdge: Int = 0,
    /**
     * 大尺寸：1:启用
     */
    @SerializedName("f") private val _largeSize: Int = 0,
    /**
     * @see getStageBgType
     */
    @SerializedName("g") private val _stageBgType: Int? = 0,
    /**
     * @see getStageBgTheme
     */
    @SerializedName("h") private val _stageBgTheme: Int? = 0,
    /**
     * 透明度
     */
    @SerializedName("m") private val _mask: Float = 0.4f,
) : ResourceSpec {
    val isBlurEdge: Boolean get() = 1 == _blurEdge

    /**
     * Built from id alone, so a change of version keeps the same key.
     */
    override val key: String
        get() = RoomStageKeys.INSTANCE.stageBackgroundKey(id)

    /**
     * 1:显示蒙层
     */
    val isStageBgTypeOne: Boolean get() = 1 == stageBgType

    /**
     * 1:使用大尺寸图片
     */
    val isLargeSize: Boolean get() = 1 == _largeSize

    /**
     * The mask applies only when stage type is 1, where a stored 1.3 becomes 1.0. With type 0, the
     * result is 0 whatever was stored.
     */
    val effectiveMask: Float
        get() = if (isStageBgTypeOne) _mask.coerceIn(0f, 1f) else 0f

    /**
     * A JSON null falls back to 0, the same as stageBgType below.
     */
    val stageBgTheme: Int get() = _stageBgTheme ?: 0

    /**
     * 0:不显示蒙层
     * 1:显示蒙层
     */
    val stageBgType: Int get() = _stageBgType ?: 0
}
