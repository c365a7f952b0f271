/*
 * Holds one song sing or play event for the upload queue in ObtaFenManager. The timestamp, time
 * zone id and user id are taken from the clock, the default TimeZone and UserSession when the
 * object is constructed. Serializable lets the manager store the queue with ObjectOutputStream.
 */
package app.obtafen

import app.chorus.download.UserSession
import java.io.Serializable
import java.util.TimeZone

/**
 * 歌曲唱歌，播放播放播放播放对象
 */
 class SongSingPlayLogItem
    (
    /**
     * 歌曲id
     */
    var songId:String= "-100",
    /**
     * 录音id
     */
    var recordId:String= "-100",
    /**
     * 操作记录
     */
    var optionType:OperationType = OperationType.NONE,
    /**
     * 歌曲类型
     */
    var songType:Int = 0,
    /**
     * 入口页面
     */
    var eventIn:SongPage = SongPage.NONE,
    /**
     * 结束时歌曲时长
     */
    var songTime:Double = 0.0,
    /**
     * 结束时唱歌时长
     */
    var singTime:Double = 0.0,
    /**
     * 发生时间时间戳
     */
    val eventDateInterval:Long= System.currentTimeMillis(),
    /**
     * 时区
     */
    val eventDateZone:String= TimeZone.getDefault().id,
    /**
     * 用户
     */
    val userId:String= UserSession.getInstance().userId,
    /**
     * 房间
     */
    var roomId:String= "0"
) : Serializable {
    // Equality covers all eleven fields; the doubles are compared with compareTo, so NaN equals
    // NaN and 0.0 differs from -0.0.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongSingPlayLogItem) return false

        if (songId != other.songId) return false
        if (recordId != other.recordId) return false
        if (optionType != other.optionType) return false
        if (songType != other.songType) return false
        if (eventIn != other.eventIn) return false
        if (songTime.compareTo(other.songTime) != 0) return false
        if (singTime.compareTo(other.singTime) != 0) return false
        if (eventDateInterval != other.eventDateInterval) return false
        if (eventDateZone != other.eventDateZone) return false
        if (userId != other.userId) return false
        if (roomId != other.roomId) return false

        return true
    }

    // Uses the same fields as equals, and Double.hashCode agrees with the compareTo rule there.
    // Most fields are var, so changing one after the item is in a hash-based collection changes
    // its hash.
    override fun hashCode(): Int {
        var result = songId.hashCode()
        result = 31 * result + recordId.hashCode()
        result = 31 * result + optionType.hashCode()
        result = 31 * result + songType
        result = 31 * result + eventIn.hashCode()
        result = 31 * result + songTime.hashCode()
        result = 31 * result + singTime.hashCode()
        result = 31 * result + eventDateInterval.hashCode()
        result = 31 * result + eventDateZone.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + roomId.hashCode()
        return result
    }

    // Unlike toString, it writes enum codes instead of names and leaves out roomId; SINGSTART
    // appears as optionType:2.
    fun toLogString():String{
        return "songId:$songId recordId:$recordId userId:$userId eventDateInterval:$eventDateInterval eventDateZone:$eventDateZone optionType:${optionType.code} songType:$songType eventIn:${eventIn.code} songTime:$songTime singTime:$singTime"
    }

     override fun toString(): String {
         return "SongSingPlayLogItem(songId=$songId, recordId=$recordId, optionType=$optionType, songType=$songType, eventIn=$eventIn, songTime=$songTime, singTime=$singTime, eventDateInterval=$eventDateInterval, eventDateZone=$eventDateZone, userId=$userId, roomId=$roomId)"
     }
 }
