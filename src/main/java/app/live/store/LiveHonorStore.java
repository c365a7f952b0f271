/*
 * Stores one FreeGiftQuota per user in the table live_honor_info, keyed by field0, with the
 * quota's three values in field1 to field3. saveHonor inserts or updates a row, loadHonor and
 * getHonorLevel read it back, and setHonorLevel rewrites field1 alone. Every public method is
 * synchronized on the instance and opens the database through its own LiveDatabaseHelper, closing
 * it in finally. Exceptions are swallowed, so failed reads return their defaults, false, 0 or
 * null, and failed writes go unreported.
 */
package app.live.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.LiveDatabaseHelper;
import app.gift2.FreeGiftQuota;

public class LiveHonorStore {

    private final long cacheTimeoutMs;
    private long lastAccessTime;

    public LiveHonorStore() {
        cacheTimeoutMs = 1800000L;  // 30 minutes in milliseconds
        lastAccessTime = 0L;

        dbHelper = new LiveDatabaseHelper();
    }

    /**
     * Reports whether any row has field0 equal to userId; a null id returns false without touching
     * the database.
     */
    private synchronized boolean existsHonor(String userId){
        boolean result=false;
        if(userId!=null){
            String sql="select * from live_honor_info where field0=?";
            String args[]=new String[]{ userId};

            Cursor cursor=null;
            try{
                SQLiteDatabase database=dbHelper.getReadableDatabase();
                cursor= database.rawQuery(sql,args);
                if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()){// 有数据
                    result=true;
                }
            }catch (Exception e){

            } finally {
                if(cursor!=null){
                    cursor.close();
                }
                dbHelper.close();
            }
        }
        return result;
    }

    private synchronized void updateHonor(FreeGiftQuota honor,String userId){
        String sql2="update live_honor_info set field1=?,field2=?,field3=? where field0=?";
        Object objs2[]=new Object[]{
                honor.getField1(),
                honor.getField2(),
                honor.getField3(),
                userId};
        try{
            SQLiteDatabase database=dbHelper.getWritableDatabase();
            database.execSQL(sql2,objs2);
        }catch (Exception e){

        }finally {
            dbHelper.close();
        }
    }

    /**
     * Upsert: checks for an existing row, then updates it or inserts a new one. Because saveHonor
     * and existsHonor share this instance's monitor, no other call on the same store runs between
     * the check and the write. Nothing happens if honor or userId is null.
     */
    public synchronized void saveHonor(FreeGiftQuota honor,String userId){
        if(honor != null && userId !=null){
            if(existsHonor(userId)){// 有数据
                updateHonor(honor,userId);
            }else {// 无数据，执行插入
                String sql="insert into live_honor_info(field0,field1,field2,field3) values (?,?,?,?)";
                Object objs[]=new Object[]{userId,
                        honor.getField1(),
                        honor.getField2(),
                        honor.getField3()
                };
                try{
                    SQLiteDatabase database=dbHelper.getWritableDatabase();
                    database.execSQL(sql,objs);
                }catch (Exception e){

                }finally {
                    dbHelper.close();
                }
            }
        }
    }


    public synchronized void deleteUser(String userId){
        String sql="delete from live_user_info_v4 where field0=?";
        // Targets live_user_info_v4 by field0; concatenation turns a null userId into the literal
        // string "null", which is then matched.
        String[] arrKey={""+userId};
        try{
            SQLiteDatabase database=dbHelper.getWritableDatabase();
            database.execSQL(sql,arrKey);
        }catch (Exception e){

        }finally {
            dbHelper.close();
        }
    }

    public synchronized int getHonorLevel(String userId) {
        int level = 0; // Default value if no data found

        if (userId != null) {
            String sql = "select * from live_honor_info where field0=?";
            String[] args = new String[]{userId};

            Cursor cursor = null;
            try {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = database.rawQuery(sql, args);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Index 1 relies on select * returning field0 first and field1 second; 0 is
                    // returned when no row exists.
                    level = cursor.getInt(1); // field1 is honorLevel
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.close();
            }
        }
        return level;
    }

    public synchronized FreeGiftQuota loadHonor(String userId){
        FreeGiftQuota honor=null;
        if(userId!=null){
            String sql="select * from live_honor_info where field0=?";
            String[] keys={userId};

            Cursor cursor=null;
            try{
                SQLiteDatabase database=dbHelper.getReadableDatabase();
                cursor= database.rawQuery(sql,keys);
                if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()){// 有数据
                    // Indices 1 to 3 map to field1 to field3 under the same column order; with no
                    // row the method returns null.
                    honor=new FreeGiftQuota();
                    honor.setField1(cursor.getInt(1));
                    honor.setField2(cursor.getInt(2));
                    honor.setField3(cursor.getInt(3));

                }
            }catch (Exception e){

            } finally {
                if(cursor!=null){
                    cursor.close();
                }
                dbHelper.close();
            }
        }
        return honor;
    }

    public synchronized void setHonorLevel(String userId, int honorLevel) {
        // Validate input
        if (honorLevel < 0) {
            honorLevel = 0;
        }

        // Prepare SQL update statement
        String sql = "update live_honor_info set field1=? where field0=?";
        Object[] params = new Object[]{honorLevel, userId};

        try {
            // Execute the update
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.execSQL(sql, params);
        } catch (Exception e) {
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Declared last but initialized before the constructor body runs, so this null never
     * overwrites the helper the constructor assigns.
     */
    private LiveDatabaseHelper dbHelper=null;
}
