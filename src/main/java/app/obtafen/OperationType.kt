package app.obtafen

/**
 * code is uploaded as field "a" and printed by toLogString, so existing values must not change.
 */
enum class OperationType (val code:Int){
    /**未准备*/
    NONE (0),
    /**
     * 下载
     */
    DOWNLOAD (1),
    /**
     * 开始唱歌
     */
    SINGSTART (2),
    /**
     * 结束唱歌
     */
    SINGEND (3),
    /**
     * 开始播放播放
     */
    PLAYSTART (4),
    /**
     * 结束播放
     */
    PLAYEND (5),
    /**
     * 保存录音
     */
    SAVERECORD (6),
    /**
     * 重新演唱开始
     */
    RESINGSTART (7),
    /**
     * 重新演唱结束
     */
    RESINGEND (8),
}
