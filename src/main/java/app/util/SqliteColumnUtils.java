package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteColumnUtils {

    /**
     * 字段不存在时添加该字段
     */
    public static void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        if (!columnExists(db, tableName, columnName)) {
            try {
                // Names and type are joined into the SQL as given, so they must already be valid
                // identifiers and a type clause.
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean columnExists(SQLiteDatabase db, String tableName, String fieldName) {

        boolean isExist = false;
        Cursor cursor = null;

        try {
            // 查询表结构，判断表中某列是否存在
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);

            while (cursor != null && cursor.moveToNext()) {
                if (fieldName.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                    isExist = true;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.getInstance().debugLog("checkColumnExists..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }
}
