/*
 * Returns the app's directory for files excluded from automatic backup.
 */
package app.db.sqlite;

import android.content.Context;

import java.io.File;

public final class ContextFiles {
    public static File getNoBackupFilesDir(Context context) {
        return context.getNoBackupFilesDir();
    }
}
