/*
 * Attaches a Bundle of extras to a cursor through Cursor.setExtras.
 */
package app.db.sqlite;

import android.database.Cursor;
import android.os.Bundle;

public final class CursorExtras {
    public static void setExtras(Cursor cursor, Bundle bundle) {
        cursor.setExtras(bundle);
    }
}
