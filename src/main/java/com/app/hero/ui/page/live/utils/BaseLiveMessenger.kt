package com.app.hero.ui.page.live.utils

import android.content.res.Resources

/**
 * LiveMessage管理类
 *
 * @param resources Resources对象
 */

abstract class BaseLiveMessenger(private val resources: Resources) {

    companion object CompApi

    /**
     * 转换用户ID列表为用户名称列表
     *
     * @param usrIds 用户ID列表
     * @return 用户名称列表
     */
    protected fun convertUserIds(usrIds: List<String?>): List<String> {
        return usrIds.map { userId ->
            if (userId == "-1") resources.getString(UserRole.ManagerRole.title)
            else LiveSdkFacade.getUserProfile(userId.orEmpty()).userName
        }
    }

    /**
     * 为列表中的每一项生成默认颜色值
     *
     * @return 颜色值列表
     */
    protected fun List<String?>.buildColorList(): List<String> {
        return map {
            "158|158|158"
        }
    }

    /**
     * 使用默认标记发送LiveMessage消息
     *
     * @param msg LiveMessage对象
     */
    protected fun sendMsg(msg: LiveMessage) {
        val msgType = LiveSdkFacade.getFlagFirst()
        LiveSdkFacade.sendMessage(msg, msgType)
    }

    /**
     * 获取资源字符串
     *
     * @param resId 资源ID
     * @return 资源字符串
     */
    protected fun getStringRes(resId: Int): String = resources.getString(resId)

    /**
     * 获取资源字符串并格式化
     *
     * @param resId 资源ID
     * @param formatArgs 格式化参数
     * @return 格式化后的资源字符串
     */
    protected fun getFormattedString(resId: Int, vararg formatArgs: Any?): String = resources.getString(resId, *formatArgs)

    /**
     * 发送LiveMessage消息
     *
     * @param msg LiveMessage对象
     * @param flag 消息类型
     * @param tgtIds 目标用户ID列表
     */
    protected fun sendLiveMsg(
        msg: LiveMessage,
        flag: Int = LiveSdkFacade.getFlagBoth(),
        vararg tgtIds: Long
    ) {
        LiveSdkFacade.sendMessage(msg, flag, *tgtIds)
    }

}
