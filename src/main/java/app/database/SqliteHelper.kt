package app.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.app.hero.ui.context.HeroApplication

/**
 * The app's small record tables in "app_record.db". can_anim holds, per user (k1) and room (k2),
 * when (k3) an entrance animation of a type (k4) last played; _id comes first, so k3 is column 3.
 */
class SqliteHelper : SQLiteOpenHelper(HeroApplication.getInstance(), "app_record.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS can_anim (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "k1 TEXT, k2 TEXT, k3 INTEGER, k4 INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }
}
