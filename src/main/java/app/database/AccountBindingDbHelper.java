/*
 * Opens the account_binding_db SQLite database and makes sure its nine account and login tables
 * exist. Every table is declared with CREATE TABLE IF NOT EXISTS, so onCreate can run any number
 * of times without error. Both database getters and onUpgrade rely on this and call it on each
 * open or version change, so a table missing from an existing file is created the next time either
 * getter runs.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountBindingDbHelper extends SQLiteOpenHelper {
    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase readableDatabase = super.getReadableDatabase();
        // Runs after the framework's own open and version handling, so tables are created even
        // when the file already existed at the current version and the framework skipped onCreate.
        onCreate(readableDatabase);
        return readableDatabase;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase = super.getWritableDatabase();
        onCreate(writableDatabase);
        return writableDatabase;
    }

    public AccountBindingDbHelper(Context context) {
        // File name and schema version; a file stored with a lower version makes the framework
        // call onUpgrade on the next open.
        super(context, "account_binding_db", null, 10);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_TALENT_ACCOUNT_TABLE_V2 (id integer primary key, loginUserId TEXT, nickName TEXT, sex TEXT, level TEXT, province TEXT, city TEXT,point TEXT, rank TEXT, headUrl TEXT, singTitle TEXT, attentionCount TEXT, fansCount TEXT, favoriteCount TEXT, shareCount TEXT, intro TEXT, school TEXT, privinixGroup TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_WEIBO_USER_INFO_TABLE (id integer primary key,userId TEXT, name TEXT, headUrl TEXT, weiboType integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_SINA_OAUTH_TWO_ACCOUNT_TABLE (id integer primary key, screenName TEXT, access_token TEXT, expires_in TEXT, uid TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_TALENT_ACCOUNT_PROTOCAL_VERSIOIN (id integer primary key, userId TEXT, protocalVer integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_TALENT_ACCOUNT_NAME_LOGIN_SUCC (id integer primary key, accountName TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_LOCAL_SONG_PROTOCAL_VERSIOIN (id integer primary key, userId TEXT, protocalVer integer)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_FB_AND_QQ_LOGIN_INFO_ (id integer primary key,field1 TEXT, field2 TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_TALENT_ACCOUNT_CONNECTION_TABLE (id integer primary key, loginUserId TEXT, content TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DB_TABLE_ACCOUNT_LOGIN_EXIT_STATE (id integer primary key, userId TEXT,state integer)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrading only creates tables that are absent; the columns of tables that already exist
        // stay as they were.
        onCreate(database);
    }
}
