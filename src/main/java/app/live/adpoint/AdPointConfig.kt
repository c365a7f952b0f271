/*
 * Parsed banner settings; delays are in seconds and the interval in milliseconds.
 */
package app.live.adpoint

//推广图配置
class AdPointConfig {
    var baseUrl = ""
    var intervalMs = 1000 //切换间隔毫秒数
    val items = ArrayList<AdPointItem>()
    var hideDelay = 0
    var showDelay = 0
}
