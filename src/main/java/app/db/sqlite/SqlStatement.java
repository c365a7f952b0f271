/*
 * A compiled statement: values are bound through SqlBinder, then it runs as an insert or as an
 * update or delete.
 */
package app.db.sqlite;

public interface SqlStatement extends SqlBinder {
    long executeInsert();

    int executeUpdateDelete();
}
