/*
 * Tests RawQuery's argument binding against a SqlBinder that only records its calls, so no
 * database is involved. The tests cover the type-to-bind mapping with its 1-based indexes, a query
 * without arguments, and bindAll refusing a value of an unmapped type.
 */
package app.db.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RawQueryTest {

    /** Writes down each bind call as "index:kind=value". */
    private static final class RecordingBinder implements SqlBinder {
        final List<String> calls = new ArrayList<>();

        @Override public void bindBlob(int index, byte[] value) { calls.add(index + ":blob=" + value.length); }
        @Override public void bindDouble(int index, double value) { calls.add(index + ":double=" + value); }
        @Override public void bindLong(int index, long value) { calls.add(index + ":long=" + value); }
        @Override public void bindNull(int index) { calls.add(index + ":null"); }
        @Override public void bindString(int index, String value) { calls.add(index + ":string=" + value); }
        @Override public void close() { }
    }

    @Test
    public void bindsEachArgumentByTypeFromIndexOne() {
        RecordingBinder binder = new RecordingBinder();
        // The six arguments cover every mapping: String to string, Integer 7 to long, Float to
        // double 1.5, true to long 1, null to bindNull, and byte[3] to blob, which the recorder
        // logs by length.
        new RawQuery("select * from t where a=? and b=?",
                new Object[] {"song", 7, 1.5f, true, null, new byte[3]}).bindTo(binder);
        assertEquals(List.of("1:string=song", "2:long=7", "3:double=1.5", "4:long=1", "5:null", "6:blob=3"),
                binder.calls);
    }

    @Test
    public void queryWithoutArgumentsBindsNothing() {
        RecordingBinder binder = new RecordingBinder();
        new RawQuery("select 1").bindTo(binder);
        assertTrue(binder.calls.isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unsupportedTypeIsRefused() {
        RawQuery.bindAll(new RecordingBinder(), new Object[] {new Object()});
    }
}
