package app.db.sqlite;

import java.io.Closeable;

/**
 * Receives values for numbered statement parameters, one typed method per SQLite storage class;
 * close releases it.
 */
public interface SqlBinder extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);
}
