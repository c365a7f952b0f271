package app.chorus.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.CloudBackDbHelper;

import com.app.hero.ui.context.HeroApplication;

/**
 * Which account has backed up which online work to the cloud, as the device remembers it
 * (clouded_rec of the cloud backup database).
 */
public class DownloadRepository {
    private static DownloadRepository instance = null;

    private final CloudBackDbHelper helper = new CloudBackDbHelper(HeroApplication.getInstance());

    public static synchronized DownloadRepository getInstance() {
        if (instance == null) {
            instance = new DownloadRepository();
        }
        return instance;
    }

    /** The account that backed up the work, or null when none did. */
    public synchronized String getOwnerId(String recordId) {
        if (recordId == null) {
            return null;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery(
                "SELECT loginId FROM clouded_rec WHERE recordId = ? AND isCloud = 1 LIMIT 1", new String[]{recordId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The work's id when this account has backed it up, else null. */
    public synchronized String findBackup(String loginId, String recordId) {
        if (loginId == null || recordId == null) {
            return null;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery(
                "SELECT recordId FROM clouded_rec WHERE loginId = ? AND recordId = ? AND isCloud = 1 LIMIT 1",
                new String[]{loginId, recordId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
