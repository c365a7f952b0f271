/*
 * Builds a song-download database helper and a record database helper from the application
 * instance; initialize then runs a PayedSongMigrator migration and discards any exception, so a
 * failed migration never reaches the caller.
 */
package app.chorus.download;

import app.database.RecordDatabaseHelper;
import app.database.SongDownloadDbHelper;

import com.app.hero.ui.context.HeroApplication;

public class DataInitializer {
    private SongDownloadDbHelper helper = null;
    private static final byte[] EMPTY = new byte[0];
    private RecordDatabaseHelper repository = null;

    public DataInitializer() {
        repository = new RecordDatabaseHelper(HeroApplication.getInstance());
        helper = new SongDownloadDbHelper(HeroApplication.getInstance());
    }

    public void initialize() {
        try {
            PayedSongMigrator migrator = new PayedSongMigrator();
            migrator.migrate();
        } catch (Exception ignored) {
        }
    }
}
