/*
 * Abstracts a database handle covering transactions, compiled statements, plain SQL execution and
 * cursor queries built from a BindableQuery, with an optional CancellationSignal; close releases
 * it.
 */
package app.db.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
    void beginTransaction();

    SqlStatement compileStatement(String sql);

    void endTransaction();

    void execSQL(String sql) throws SQLException;

    List<Pair<String, String>> getAttachedDatabases();

    String getPath();

    boolean isDbLockedByCurrentThread();

    boolean isOpen();

    boolean isWriteAheadLoggingEnabled();

    Cursor query(BindableQuery bindableQuery);

    /**
     * Takes SQL text alone, with no arguments to bind, unlike query.
     */
    Cursor rawQuery(String sql);

    Cursor queryWithSignal(BindableQuery bindableQuery, CancellationSignal cancellationSignal);

    void setTransactionSuccessful();

    void yieldIfContendedSafely();
}
