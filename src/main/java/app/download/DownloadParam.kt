/*
 * Describes one download; equality and hashing use only tag, which defaults to url, so two params
 * with the same tag are equal even if their paths differ.
 */
package app.download

import kotlinx.coroutines.CoroutineScope

/**
 * 下载参数
 */
class DownloadParam(
    /**
     * 下载链接
     **/
    val url: String,

    /**
     * 下载文件保存名
     */
    override val saveName: String,

    /**
     * 下载文件保存目录
     */
    override val savePath: String,
    /**
     * 下载回掉
     */
    val handler: DownloadHandler? = null,
    //协程作用域
    val scope: CoroutineScope? = null,
    //文件的唯一标识
    val tag: Any = url
) : DownloadRequest {

    override fun equals(other: Any?): Boolean {
        return if (other != null) {
            // Identity returns true at once; otherwise another DownloadParam with an equal tag is
            // equal.
            this === other || (other is DownloadParam && other.tag == tag)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }

    override fun toString(): String {
        return "DownloadParam(url=$url, saveName=$saveName, savePath=$savePath, handler=$handler, scope=$scope, tag=$tag)"
    }


}
