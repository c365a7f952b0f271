/*
 * Static pass-throughs to CancellationSignal, SQLiteDatabase and SQLiteOpenHelper methods. Each
 * one forwards its arguments unchanged and returns the platform result.
 */
package app.db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CancellationSignal;

import java.io.File;

public final class SqliteCompat {
    public static void cancel(CancellationSignal cancellationSignal) {
        cancellationSignal.cancel();
    }

    public static CancellationSignal createCancellationSignal() {
        return new CancellationSignal();
    }

    public static boolean deleteDatabase(File file) {
        return SQLiteDatabase.deleteDatabase(file);
    }

    public static boolean isWriteAheadLoggingEnabled(SQLiteDatabase database) {
        return database.isWriteAheadLoggingEnabled();
    }

    public static Cursor rawQueryWithFactory(SQLiteDatabase database, String sql, String[] selectionArgs, String editTable, CancellationSignal cancellationSignal, SQLiteDatabase.CursorFactory cursorFactory) {
        // The argument order differs from the platform call: here the cursor factory comes last,
        // there it comes first. A null cancellation signal means the query cannot be cancelled.
        return database.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
    }

    public static void setWriteAheadLoggingEnabled(SQLiteOpenHelper openHelper, boolean enabled) {
        openHelper.setWriteAheadLoggingEnabled(enabled);
    }
}
