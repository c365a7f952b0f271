/*
 * Throttles animations for each user, room and animation type by storing the last play time in the
 * can_anim table. tryAcquire on the companion reads the stored time through the shared instance.
 * It then inserts a first row, updates the time, or refuses. The three data methods each open a
 * database from the same SqliteHelper and close it in finally, printing and swallowing any
 * exception.
 */
package app.bgmusic

import android.database.Cursor
import app.database.SqliteHelper

class AnimRecordStore {

    enum class AnimType(private val value: Int) {
        TYPE_CAR(0),   // 座驾
        TYPE_TITLE(1); // 称号

        fun getValue(): Int = value
    }

    private val dbHelper = SqliteHelper()

    // 插入动画记录
    fun insertRecord(userId: String, roomId: String, time: Long, type: Int) {
        try {
            dbHelper.writableDatabase.execSQL(
                "INSERT INTO can_anim(k1, k2, k3, k4) VALUES (?, ?, ?, ?)",
                arrayOf<Any>(userId, roomId, time, type)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dbHelper.close()
        }
    }

    // 查询最近一次动画时间
    fun queryLastTime(userId: String, roomId: String, type: Int): Long {
        var cursor: Cursor? = null
        // Stays 0 when no row matches or the query throws, and tryAcquire treats 0 as no earlier
        // record.
        var lastTime = 0L
        try {
            cursor = dbHelper.readableDatabase.rawQuery(
                "SELECT * FROM can_anim WHERE k1=? AND k2=? AND k4=?",
                arrayOf(userId, roomId, type.toString())
            )
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                lastTime = cursor.getLong(3)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            dbHelper.close()
        }
        return lastTime
    }

    // 更新动画记录时间
    fun updateRecord(userId: String, roomId: String, time: Long, type: Int) {
        try {
            dbHelper.writableDatabase.execSQL(
                "UPDATE can_anim SET k3=? WHERE k1=? AND k2=? AND k4=?",
                arrayOf<Any>(time, userId, roomId, type)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dbHelper.close()
        }
    }

    companion object {
        private val instance = AnimRecordStore()
        fun getInstance() = instance

        // 距上次记录未超过spTime时返回false，否则记录本次时间并返回true
        fun tryAcquire(
            userId: String,
            roomId: String,
            type: AnimType,
            currTime: Long,
            spTime: Long
        ): Boolean {
            val lastTime = getInstance().queryLastTime(userId, roomId, type.getValue())
            // Example: lastTime 10000, currTime 15000 and spTime 3000 give diff 5000, so the time
            // is updated and true is returned. currTime 12000 gives diff 2000 and returns false,
            // and a diff equal to spTime also returns false.
            if (lastTime > 0) {
                val diff = currTime - lastTime
                if (diff > spTime) {
                    getInstance().updateRecord(userId, roomId, currTime, type.getValue())
                } else {
                    return false
                }
            } else {
                // A lastTime of 0 inserts a new row rather than updating, and this includes a 0
                // from a failed query.
                getInstance().insertRecord(userId, roomId, currTime, type.getValue())
            }
            return true
        }
    }
}
