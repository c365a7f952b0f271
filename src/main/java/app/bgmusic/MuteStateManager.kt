/*
 * Tracks per-user mute flags for a live room and shares them between participants. muteStatusMap
 * maps a user id to a small map holding "MUTE_STATUS" (Boolean) and "MUTE_MIC_STATUS" (Int), and
 * its reads and writes go through lock. The song owner broadcasts a copy of the map with
 * uploadMuteStatus. loadMuteDic replaces the local map with a given dictionary and adopts the
 * current song's user list as userIdList. reset clears both and sets LiveManager's mute state.
 */
package app.bgmusic

import app.chorus.download.UserSession
import app.gift2.GiftMessage
import app.live.LiveManager
import app.util.Logger
import com.welrafen.okelive.QueueUser
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class MuteStateManager {
    /**
     * Null until loadMuteDic finds a user list on the current song, and set back to null by reset;
     * addUser and removeUser have no effect while it is null.
     */
    private var userIdList: ArrayList<String>? = null
    /**
     * Keys are user ids; values are per-user maps with "MUTE_STATUS" and "MUTE_MIC_STATUS"
     * entries.
     */
    private var muteStatusMap: HashMap<String, Any> = HashMap()
    private val lock = ReentrantLock()
    private val userMuteCache: HashMap<String, HashMap<String, Any>> = HashMap()

    private fun clearMuteMap() {
        lock.withLock {
            muteStatusMap.clear()
        }
    }

    private fun putMuteStatus(aMute: Boolean, aUserId: String) {
        lock.withLock {
           // Reuses an existing per-user map, so a stored mic flag survives a change to the mute
           // flag.
           val userMutaMap: HashMap<String, Any> =  if (muteStatusMap[aUserId] != null) {
                muteStatusMap[aUserId] as HashMap<String, Any>
            } else {
                hashMapOf()
            }
            userMutaMap["MUTE_STATUS"] = aMute
            muteStatusMap[aUserId] = userMutaMap
        }
    }

    fun addUser(userId: String?) {
        if (!userId.isNullOrEmpty()) {
            userIdList?.add(userId)
        }
    }
    /**
     * Returns false for a null or empty id, an unknown user, or a stored flag that is not a
     * Boolean.
     */
    fun isMuted(userId: String?): Boolean {
        if (!userId.isNullOrEmpty()) {
            lock.withLock {
                if (muteStatusMap[userId] != null) {
                    val tMap = muteStatusMap[userId] as HashMap<String, Any>
                    val value = tMap["MUTE_STATUS"]
                    if (value is Boolean) {
                        return value
                    }
                }
            }
        }
        return false
    }
    /**
     * Prefers the list adopted through loadMuteDic and falls back to the caller's list when none
     * is set.
     */
    fun getUserIdList(lmUserIdList: ArrayList<String>? ): ArrayList<String>? {
        return userIdList ?: lmUserIdList
    }

    /**
     * Only a stored value of 1 counts as muted; 0 or a missing entry returns false.
     */
    fun isMicMuted(userId: String): Boolean {
        lock.withLock {
            if (muteStatusMap[userId] != null) {
                val tMap = muteStatusMap[userId] as HashMap<String, Any>
                if (tMap["MUTE_MIC_STATUS"] != null) {
                    val muteStatus = tMap["MUTE_MIC_STATUS"] as Int
                    if (muteStatus == 1) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun uploadMuteStatus(aUser: QueueUser?) {
        if (muteStatusMap != null && aUser!=null) {
            val userId = UserSession.getInstance().userId
            val song = LiveManager.getInstance().currentSongInfo
            // Only a current user who owns the current song, with role 0, broadcasts mute state.
            if (song != null&&song.ownerId!=null&&userId!=null&&song.ownerId == userId && song.role == 0) {
                try {
                    val sleepTime = 1000L
                    // Blocks the calling thread for one second before sending.
                    Thread.sleep(sleepTime)
                    Logger.getInstance().debugLog("线程睡了" + sleepTime + "毫秒之后才发送静音状态")
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                val liveUserIdList = song.userList
                if (liveUserIdList != null) {
                    lock.withLock {
                        // Adds an empty entry for each song participant without one, so the
                        // broadcast map lists every user in the song's list.
                        for (aUserId in liveUserIdList) {
                            if (muteStatusMap[aUserId] == null) {
                                muteStatusMap[aUserId] = HashMap<String, Any>()
                            }
                        }
                    }
                }
                //上传静音状态
                val m = GiftMessage()
                m.type = 10
                m.sendUserId = userId
                m.userId = aUser.userId.toString()
                m.msgContent = "MUTE_STATUS"
                // Copies the outer map under the lock so the message holds a snapshot; the
                // per-user maps inside are shared, not copied.
                m.dictMute = lock.withLock { HashMap(muteStatusMap as HashMap<String, HashMap<String, Any>>) }
                //上传消息
                LiveManager.getInstance().sendMsg(m)
            }
        }
    }

    fun setMuted(isMute: Boolean, userId: String?) {
        if (!userId.isNullOrEmpty()) {
            // The read and the write take the lock separately. The write happens only when there
            // is no entry, the stored flag differs, or the stored flag is not a Boolean.
            val muteStatus: Any? = lock.withLock { muteStatusMap[userId] }
            if (muteStatus == null) {
                putMuteStatus(isMute, userId)
            } else {
                val tMap = muteStatus as HashMap<String, Any>
                val value: Any? = tMap["MUTE_STATUS"]
                if (value is Boolean) {
                    val mute = value
                    if (mute != isMute) {
                        putMuteStatus(isMute, userId)
                    }
                } else {
                    putMuteStatus(isMute, userId)
                }
            }
        }
    }

    fun loadMuteDic(muteDic: HashMap<String, HashMap<String, Any>>) {
        lock.withLock {
            // Replaces all local state with the given dictionary rather than merging it.
            muteStatusMap.clear()
            muteStatusMap.putAll(muteDic)
        }
        val song = LiveManager.getInstance().currentSongInfo
        song?.userList?.let {
            userIdList = song.userList
        }
    }

    fun removeMute(userId: String?) {
        if (!userId.isNullOrEmpty()) {
            lock.withLock {
                if (muteStatusMap[userId] != null) {
                    // Drops both the mute and the mic flag of that user.
                    muteStatusMap.remove(userId)
                }
            }
        }
    }

    fun removeUser(userId: String?) {
        if (!userId.isNullOrEmpty()) {
            userIdList?.remove(userId)
        }
    }

    fun reset() {
        clearMuteMap()
        LiveManager.getInstance().setMuteState(true)

        // The list object is cleared before the reference is dropped, so any other holder of the
        // same list sees it empty.
        userIdList?.clear()
        userIdList = null
    }

    fun setMicMuted(userId: String, on: Int) {
        lock.withLock {
            val userMuteMap =  if (muteStatusMap[userId] != null) {
                muteStatusMap[userId] as HashMap<String, Any>
            } else {
               HashMap()
            }
            // Stored as an Int; isMicMuted treats only 1 as muted, so on = 1 mutes and on = 0
            // unmutes. Any existing mute flag is kept.
            userMuteMap["MUTE_MIC_STATUS"] = on
            muteStatusMap[userId] = userMuteMap
        }
    }

}
