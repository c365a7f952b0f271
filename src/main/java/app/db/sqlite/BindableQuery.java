/*
 * A query as SQL text plus the step that binds its arguments onto a SqlBinder.
 */
package app.db.sqlite;

public interface BindableQuery {
    void bindTo(SqlBinder sqlBinder);

    String getSql();
}
