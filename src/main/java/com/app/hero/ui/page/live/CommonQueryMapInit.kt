/*
 * Fills a QueryParams with the fields common to each request. It sets the user ID given at
 * construction, then the channel and platform values read from AppInfo.SignProvider. The three
 * values are set in that order on every invocation.
 */
package com.app.hero.ui.page.live

import app.download2.AppInfo
import app.query.QueryParams

/**
 * 公共查询参数初始化器：设置用户ID、渠道号、平台
 *
 * @param userId 用户ID参数
 */
internal class CommonQueryMapInit(
    /**
     * 用户ID参数
     */
    private val userId: String,
) : Function1<QueryParams, Unit> {

    /**
     * 设置查询参数
     *
     * @param queryParams 查询参数构建器
     *
     * 流程：
     * 1. 设置用户ID参数（"user_id"）
     * 2. 设置渠道号参数（"channel_id"）
     * 3. 设置平台参数（"platform"）
     */
    override fun invoke(queryParams: QueryParams) {
        queryParams.setParam("user_id", userId)
        // The channel and platform values are read from AppInfo.SignProvider at each call, not
        // passed in, so only user_id is fixed per instance.
        val infoHolder: AppInfo.AppInfoHolder = AppInfo.SignProvider
        queryParams.setParam("channel_id", infoHolder.channelId())
        queryParams.setParam("platform", infoHolder.platform())
    }
}
