/*
 * Opens the chatDB database and creates its four tables, chat_info, chat_user_relation_info,
 * group_chat_info and emoticons_table, whose columns are named by position from field0 upward.
 * Only getWritableDatabase is overridden to re-run the idempotent onCreate on each open.
 * getReadableDatabase keeps the framework behaviour, which runs onCreate only when the file is
 * first created.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDbHelper extends SQLiteOpenHelper {
    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase = super.getWritableDatabase();
        // Repeating the IF NOT EXISTS statements on an existing file changes nothing, so each
        // write open can restore a missing table.
        onCreate(writableDatabase);
        return writableDatabase;
    }

    public ChatDbHelper(Context context) {
        super(context, "chatDB", null, 2);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS chat_info (field0 integer primary key,field1 text,field2 text,field3 text,field4 text,field5 integer,field6 Blob,field7 text,field8 text,field9 integer,field10 integer,field11 text)");
        database.execSQL("CREATE TABLE IF NOT EXISTS chat_user_relation_info (field0 integer primary key,field1 text,field2 text,field3 integer,field4 integer,field5 integer,field6 integer,field7 text,field8 text,field9 Bolb,field10 text,field11 text)");
        database.execSQL("CREATE TABLE IF NOT EXISTS group_chat_info (field0 integer primary key,field1 text,field2 text,field3 text,field4 text,field5 integer,field6 Blob,field7 text,field8 text,field9 integer,field10 integer,field11 text,field12 integer,field13 text,field14 text,field15 text)");
        database.execSQL("CREATE TABLE IF NOT EXISTS emoticons_table (id integer primary key, field0 text,field1 text,field2 text,field3 text,field4 text,field5 text,field6 text,field7 integer,field8 text,field9 text,field10 text,field11 text,field12 text)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade only adds tables that are absent; existing columns are left unchanged.
        onCreate(database);
    }
}
