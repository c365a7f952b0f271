/*
 * Wraps another TrackInfo and forwards each property to it, except isEnabled, which always reads
 * true. As a data class with one constructor property, its equality, hashCode and toString depend
 * only on the wrapped object.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.TrackInfo

/**
 * 包装另一个用户数据，isEnabled 固定为 true
 */
data class IncompleteLiveUser(private val data: TrackInfo) : TrackInfo {
    /** 用户汽车id */
    override val carId: String? get() = data.carId

    /** 性别 */
    override val userGender: Int get() = data.userGender

    /** 正在开的车id */
    override val drivingCarId: String? get() = data.drivingCarId

    /** 头饰名称 */
    override val decor: String? get() = data.decor

    /** 用户数据是否是有效的 */
    override val isEnabled: Boolean get() = true

    /** 汽车图片 */
    override val carUrl: String? get() = data.carUrl

    /** 汽车名称 */
    override val carName: String? get() = data.carName

    /** 头饰数据 */
    override val decorData: String? get() = data.decorData

    override val stageBgAnimId: Int get() = data.stageBgAnimId

    override val hostMicStageBgAnimId: Int get() = data.hostMicStageBgAnimId

    override val uid: Long get() = data.uid

    /**
     * orEmpty maps a null from the wrapped object to an empty string, so userAvatar, userId and
     * userName here never return null.
     */
    override val userAvatar: String get() = data.userAvatar.orEmpty()

    override val userId: String get() = data.userId.orEmpty()

    override val userName: String get() = data.userName.orEmpty()

    override val decorType: Int? get() = data.decorType

    override val userLevel: Int get() = data.userLevel

}
