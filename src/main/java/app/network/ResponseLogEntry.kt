/*
 * Holds one stored row; duration is endTime minus startTime, which stays zero.
 */
package app.network

class ResponseLogEntry {
    // 初始化变量
    var id: Int = 0
    var url: String = ""
    private var startTime: Double = 0.0
    var endTime: Double = 0.0
    var code: Int = 0

    // 属性 duration
    val duration: Double
        get() = endTime - startTime
}
