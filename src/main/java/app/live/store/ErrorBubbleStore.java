/*
 * Keeps a list of strings in the SQLite table ErrorLuckyBubbleTab, storing each in the form
 * produced by ByteUtil.encode. insertBubble adds one string, deleteBubbles removes every row
 * matching any given string, and loadBubbles returns all stored strings decoded, in reverse cursor
 * order. Each method opens the database through the inherited helper and closes it in finally;
 * errors are printed and otherwise swallowed.
 */
package app.live.store;

import app.database.LiveDatabaseHelper;
import app.util.ByteUtil;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ErrorBubbleStore extends LiveDatabaseHelper {
    public ErrorBubbleStore() {
    }

    public void insertBubble(String bubble) {
        if (bubble != null && bubble.length() != 0) {
            String bubbleEncode = ByteUtil.encode(bubble.getBytes());

            try {
                String sql = "INSERT INTO ErrorLuckyBubbleTab(bubbleInfo) VALUES(?)";
                SQLiteDatabase db = this.getWritableDatabase();
                String[] args = new String[]{bubbleEncode};
                // bubbleInfo is UNIQUE, so inserting a string already stored throws, and the catch
                // drops it; the table keeps one copy.
                db.execSQL(sql, args);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }

        }
    }

    public void deleteBubbles(ArrayList<String> bubbles) {
        try {
            StringBuffer sb = new StringBuffer("DELETE FROM ErrorLuckyBubbleTab WHERE ");
            // values are bound, not concatenated into the statement
            String[] args = new String[bubbles.size()];

            for(int i = 0; i < bubbles.size(); ++i) {
                // Rows match only if encoded exactly as insertBubble encodes them; getBytes uses
                // the platform default charset, which is UTF-8 on Android.
                String temp = ByteUtil.encode(bubbles.get(i).getBytes());
                if(i > 0) {
                    sb.append(" OR ");
                }

                // For two strings the statement becomes DELETE FROM ErrorLuckyBubbleTab WHERE
                // bubbleInfo = ? OR bubbleInfo = ?, with args holding both encoded values in
                // order.
                sb.append("bubbleInfo = ?");
                args[i] = temp;
            }

            String sql = sb.toString();
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.close();
        }

    }

    public ArrayList<String> loadBubbles() {
        ArrayList<String> bubbles = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM ErrorLuckyBubbleTab";
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                for(cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
                    // Column 1 is bubbleInfo, since ID is column 0 in the table created by
                    // onCreate. Rows whose value decodes to null are skipped.
                    String bubbleInfoEncode = cursor.getString(1);
                    String bubbleInfo = ByteUtil.decode(bubbleInfoEncode);
                    if (bubbleInfo != null) {
                        bubbles.add(bubbleInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.close();
        }

        return bubbles;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        String sql = "CREATE TABLE IF NOT EXISTS ErrorLuckyBubbleTab (ID INTEGER PRIMARY KEY AUTOINCREMENT,bubbleInfo TEXT UNIQUE)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
