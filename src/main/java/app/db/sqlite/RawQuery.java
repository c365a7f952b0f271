/*
 * Carries a SQL string with optional positional arguments and binds them onto any SqlBinder in
 * array order, choosing the bind method by each value's Java type. bindAll is public and static,
 * so an argument array can be bound without building a RawQuery.
 */
package app.db.sqlite;

public final class RawQuery implements BindableQuery {

    private final String sql;
    private final Object[] bindArgs;

    public RawQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public RawQuery(String sql) {
        // With no arguments, bindTo binds nothing.
        this(sql, null);
    }

    @Override // app.db.sqlite.BindableQuery
    public String getSql() {
        return this.sql;
    }

    @Override // app.db.sqlite.BindableQuery
    public void bindTo(SqlBinder sqlBinder) {
        bindAll(sqlBinder, this.bindArgs);
    }

    private static void bindArgument(SqlBinder sqlBinder, int index, Object obj) {
        // A null element binds SQL NULL rather than failing.
        if (obj == null) {
            sqlBinder.bindNull(index);
        } else if (obj instanceof byte[]) {
            sqlBinder.bindBlob(index, (byte[]) obj);
        } else if (obj instanceof Float) {
            // A Float is widened to double, and the narrower integer types and Boolean to long;
            // for example, Short 7 binds as 7L and true as 1.
            sqlBinder.bindDouble(index, ((Float) obj).floatValue());
        } else if (obj instanceof Double) {
            sqlBinder.bindDouble(index, ((Double) obj).doubleValue());
        } else if (obj instanceof Long) {
            sqlBinder.bindLong(index, ((Long) obj).longValue());
        } else if (obj instanceof Integer) {
            sqlBinder.bindLong(index, ((Integer) obj).intValue());
        } else if (obj instanceof Short) {
            sqlBinder.bindLong(index, ((Short) obj).shortValue());
        } else if (obj instanceof Byte) {
            sqlBinder.bindLong(index, ((Byte) obj).byteValue());
        } else if (obj instanceof String) {
            sqlBinder.bindString(index, (String) obj);
        } else if (obj instanceof Boolean) {
            sqlBinder.bindLong(index, ((Boolean) obj).booleanValue() ? 1 : 0);
        } else {
            // Any other type, such as a Character, stops binding with this exception, while
            // earlier arguments stay bound.
            throw new IllegalArgumentException("Cannot bind " + obj + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    public static void bindAll(SqlBinder sqlBinder, Object[] args) {
        // A null array binds nothing; for {"abc", 5}, "abc" goes to index 1 and 5 goes to index 2
        // as a long.
        if (args != null) {
            // SQL bind indices start at 1
            int index = 0;
            for (Object obj : args) {
                index++;
                bindArgument(sqlBinder, index, obj);
            }
        }
    }
}
