/*
 * Caches one binary blob per userId in SQLite, together with a version and a timestamp. Every
 * public method is synchronized and closes the helper in finally, so each call opens the database
 * again. The table is created lazily through ensureTable, which runs from onCreate, onUpgrade and
 * every getWritableDatabase call. Exceptions are printed and swallowed, so callers get no failure
 * signal.
 */
package com.app.hero.ui.live.kt

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import util.Logger
import com.app.hero.ui.context.HeroApplication

class UserInfoCacheDb : SQLiteOpenHelper(HeroApplication.getInstance(), DbConfig.dbName, null, DbConfig.dbVersion) {
    /**
     * This flag is per instance and is never reset by close(); the CREATE IF NOT EXISTS statement
     * would also make a second run harmless.
     */
    private var tableCreated = false
    private val tableName = "LIVEKTVUSERBASEINFOCACHE"

    private fun ensureTable(db: SQLiteDatabase) {
        if (!tableCreated) {
            db.execSQL("CREATE TABLE IF NOT EXISTS $tableName (userId text primary key, data blob, cacheVersion integer, cacheDate double)")
            tableCreated = true
        }
    }

    @Synchronized
    fun saveUserInfo(userId: String, data: ByteArray, cacheVersion: Int, cacheDate: Double) {
        try {
            // userId is the primary key, so REPLACE overwrites any earlier row for the same user.
            writableDatabase.execSQL("REPLACE INTO $tableName (userId, data, cacheVersion, cacheDate) VALUES (?, ?, ?, ?)", arrayOf(userId, data, cacheVersion, cacheDate))
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            this.close()
        }
    }

    @Synchronized
    fun removeUserInfo(userId: String) {
        try {
            writableDatabase.execSQL("DELETE FROM $tableName WHERE userId = ?", arrayOf(userId))
            Logger.log("HouserUserInfoQueue removeUserInfo cache $userId")
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            this.close()
        }
    }

    @Synchronized
    fun deleteExpired(timeInterval: Double) {
        try {
            // now is in seconds, so cacheDate values must be stored in seconds for the comparison
            // to hold.
            val now = (System.currentTimeMillis() / 1000).toDouble()
            // Example: now=1000 and timeInterval=299.5 give ceil(700.5)=701, so rows dated before
            // 701 are deleted.
            writableDatabase.execSQL("DELETE FROM $tableName WHERE cacheDate < ${Math.ceil(now - timeInterval)}")
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            this.close()
        }
    }

    @Synchronized
    fun loadUserInfo(userId: String, block: (data : ByteArray?, cacheVersion : Int, cacheDate : Double) -> Unit) {
        var cursor: Cursor? = null
        try {
            // SELECT * returns columns in creation order (userId, data, cacheVersion, cacheDate),
            // which the indices 1 to 3 below rely on.
            cursor = readableDatabase.rawQuery("SELECT * FROM $tableName WHERE userId = ?", arrayOf(userId))
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                if (!cursor.isAfterLast) {
                    val data = cursor.getBlob(1)
                    val cacheVersion = cursor.getInt(2)
                    val cacheDate = cursor.getDouble(3)
                    // The block runs while the lock is held and before the cursor is closed;
                    // return still runs the finally block.
                    block(data, cacheVersion, cacheDate)
                    return
                }
            }
            // A missing row yields (null, 0, 0.0), but if an exception is thrown the block is
            // never called.
            block(null, 0, 0.0)
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
            this.close()
        }
    }

    /**
     * Ensures the table whenever a writable handle is obtained, which also covers a database file
     * that already existed, where onCreate does not run.
     */
    override fun getWritableDatabase(): SQLiteDatabase {
        val db = super.getWritableDatabase()
        if (db != null) {
            ensureTable(db)
        }
        return db
    }
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            ensureTable(db)
        }
    }

    /**
     * An upgrade only ensures the table exists, so existing cached rows are kept.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db != null) {
            ensureTable(db)
        }
    }
}
