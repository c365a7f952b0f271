package com.app.hero.ui.page.live

import app.query.ApiService
import okhttp3.ResponseBody

/**
 * ApiService.get的方法引用
 *
 * @param receiver API服务接口实例
 */
class GetApiReference(
    /**
     * API服务接口实例
     */
    private val receiver: ApiService,
) : suspend (String, Map<String, Any?>) -> ResponseBody {

    /**
     * 调用API服务方法
     *
     * @param p1 URL路径
     * @param p2 参数Map
     * @return 响应
     */
    override suspend fun invoke(p1: String, p2: Map<String, Any?>): ResponseBody =
        receiver.get(p1, p2)
}
