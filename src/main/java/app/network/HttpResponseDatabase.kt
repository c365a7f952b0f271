/*
 * Stores slow-response rows in a table inside the app database named by DbConfig, opened through
 * SQLiteOpenHelper. Each query and update method is synchronized on the helper and closes it when
 * done, so every call reopens the database. The table is created with CREATE TABLE IF NOT EXISTS
 * on the first writable open of each instance, and also from onCreate and onUpgrade.
 */
package app.network

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.live.kt.DbConfig

class HttpResponseDatabase : SQLiteOpenHelper(HeroApplication.getInstance(), DbConfig.dbName, null, DbConfig.dbVersion) {

    private val tableName = "HTTPRESPONSELOW"
    /**
     * Per-instance flag so the CREATE statement runs at most once per helper; IF NOT EXISTS keeps
     * it harmless on an existing table.
     */
    private var tableCreated = false

    private fun createTableIfNeeded(db: SQLiteDatabase) {
        if (!tableCreated) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (ID integer primary key autoincrement, url txt, duration double, code integer)")
            tableCreated = true
        }
    }

    @Synchronized
    fun resetTableIfEmpty() {
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = getWritableDatabase()
            val sql = "SELECT COUNT(*) FROM $tableName"
            cursor = db.rawQuery(sql, null)
            // COUNT(*) yields one row; when it is zero, the table's sqlite_sequence row is deleted
            // so autoincrement IDs start again from 1.
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                if (cursor.getInt(0) <= 0) {
                    val resetSql = "DELETE FROM sqlite_sequence WHERE name = '$tableName'"
                    db.execSQL(resetSql)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            cursor?.close()
            close()
        }
    }

    @Synchronized
    fun deleteEntries(entries: ArrayList<ResponseLogEntry>) {
        val db = getWritableDatabase()
        try {
            // All deletes commit together; an exception skips setTransactionSuccessful, so
            // endTransaction rolls every delete back and the rows stay for a later upload.
            db.beginTransaction()
            for (entry in entries) {
                val sql = "DELETE FROM $tableName WHERE ID = ${entry.id}"
                db.execSQL(sql)
            }
            db.setTransactionSuccessful()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            db.endTransaction()
            db.close()
            close()
        }
    }

    /**
     * Overridden so every writable open, including the writableDatabase property used by
     * insertEntry(), makes sure the table exists.
     */
    override fun getWritableDatabase(): SQLiteDatabase {
        val db = super.getWritableDatabase()
        if (db != null) {
            createTableIfNeeded(db)
        }
        return db
    }

    @Synchronized
    fun queryEntries(): ArrayList<ResponseLogEntry> {
        val list = ArrayList<ResponseLogEntry>()
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = readableDatabase
            val sql = "SELECT * FROM $tableName"
            cursor = db.rawQuery(sql, null)
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val entry = ResponseLogEntry()
                    entry.id = cursor.getInt(0)
                    entry.url = cursor.getString(1)
                    // Column 2 holds the duration; storing it in endTime makes
                    // ResponseLogEntry.duration return it, since startTime stays 0.
                    entry.endTime = cursor.getDouble(2)
                    entry.code = cursor.getInt(3)
                    list.add(entry)
                    cursor.moveToNext()
                }
            }
            return list
        } catch (ex: Exception) {
            ex.printStackTrace()
            // On error, the rows read so far are returned, possibly none.
            return list
        } finally {
            cursor?.close()
            close()
        }
    }

    @Synchronized
    fun insertEntry(url: String, duration: Double, code: Int) {
        var db: SQLiteDatabase? = null
        try {
            db = writableDatabase
            val sql = "INSERT INTO $tableName (url, duration, code) VALUES (?, ?, ?)"
            // Bound arguments keep the URL out of the SQL text.
            val args = arrayOf<Any>(url, duration, code)
            db.execSQL(sql, args)
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            close()
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            createTableIfNeeded(db)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db != null) {
            createTableIfNeeded(db)
        }
    }
}
