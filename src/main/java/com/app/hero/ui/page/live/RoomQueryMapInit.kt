package com.app.hero.ui.page.live

import app.query.QueryParams

/**
 * 房间查询参数初始化器：设置用户ID和房间ID参数
 *
 * @param userId 用户ID参数
 * @param roomId 房间ID参数
 */
internal class RoomQueryMapInit(
    /**
     * 用户ID参数
     */
    private val userId: String,
    /**
     * 房间ID参数
     */
    private val roomId: Int,
) : Function1<QueryParams, Unit> {

    /**
     * 设置查询参数
     *
     * @param queryParams 查询参数构建器
     *
     * 流程：
     * 1. 设置用户ID参数（"user_id"）
     * 2. 设置房间ID参数（"room_id"）
     */
    override fun invoke(queryParams: QueryParams) {
        queryParams.setParam("user_id", userId)
        // roomId goes in as an Int without conversion. Formatting it into the request is up to
        // QueryParams.
        queryParams.setParam("room_id", roomId)
    }
}
