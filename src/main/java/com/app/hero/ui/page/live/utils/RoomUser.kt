/*
 * Describes a room member read by Gson from JSON, mapping the JSON field names onto TrackInfo
 * properties. uid is Transient, so Gson neither reads nor writes it. Equality and hashing use only
 * userId.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.TrackInfo
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the JVM class also gets a no-argument constructor that Gson
 * can use, and JSON fields that are absent keep these defaults.
 */
data class RoomUser(
    /** 用户id */
    @Transient override val uid: Long = 0,
    /** 昵称 */
    @field:SerializedName("nickName") override val userName: String = "",
    /** 头像 */
    @field:SerializedName("iconUrl") override val userAvatar: String = "",
    /** 性别 */
    @field:SerializedName("userSex") override val userGender: Int = 0,
    /** 用户等级 */
    @field:SerializedName("userLiveLv") override val userLevel: Int = 1,
    /** 设备 */
    @field:SerializedName("platform") val platform: Int? = null,
    /** 版本 */
    @field:SerializedName("version") val version: String? = null,
    /** 头饰名称 */
    @field:SerializedName("headDress") override val decor: String? = null,
    /** 头饰类型 */
    @field:SerializedName("headDressType") override val decorType: Int? = null,
    /** 头饰数据 */
    @field:SerializedName("headDressUrl") override val decorData: String? = null,
    /** 用户汽车图片 */
    @field:SerializedName("currUserCarImgUrl") override val carUrl: String? = null,
    /** 用户汽车名称 */
    @field:SerializedName("currUserCarName") override val carName: String? = null,
    /** 用户汽车id */
    @field:SerializedName("currUserCarId") override val carId: String? = null,
    /** 正在开的车id */
    @field:SerializedName("currUserDrivingCarId") override val drivingCarId: String? = null,
    /** 舞台背景动画id */
    @field:SerializedName("stageBgAnimId") override val stageBgAnimId: Int = 0,
    /** 房主麦位舞台背景动画id */
    @field:SerializedName("hostMicStageBgAnimId") override val hostMicStageBgAnimId: Int = 0,
) : TrackInfo {

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Any TrackInfo with the same userId matches, including other implementations. Otherwise
        // it falls back to the identity check from Any.
        return userId == (other as? TrackInfo)?.userId || super.equals(other)
    }

    override fun hashCode(): Int {
        // Hashes only userId, so objects that are equal by userId get the same hash code.
        return userId.hashCode()
    }
}
