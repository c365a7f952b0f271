package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.ids.AppContext;
import order.PayOrder;

/**
 * The in-app purchases kept on the device until the server has credited them: PayManager saves an
 * order when the store reports it and removes it once credited; the purchase record screen lists a
 * user's orders and marks the ones it has checked again. Stored in SQLite, one row per order id.
 */
public class OrderStore {

    private static final String DB_NAME = "pay_order_store.db";
    private static final int DB_VERSION = 1;
    private static final String ORDERS = "pay_order";

    private static StoreHelper helper;

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = AppContext.INSTANCE.getContext();
            if (context == null) {
                throw new IllegalStateException("OrderStore used before the application exists");
            }
            helper = new StoreHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    /** Adds the order, or replaces the stored one with the same order id. */
    public void save(PayOrder order) {
        if (order == null || order.getOrderId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("order_id", order.getOrderId());
        values.put("user_id", order.getUserId());
        values.put("product_id", order.getProductId());
        values.put("token", order.getToken());
        values.put("signature", order.getSignature());
        values.put("date", order.getDate());
        values.put("verified", order.isVerified() ? 1 : 0);
        values.put("checked", order.isChecked() ? 1 : 0);
        db().insertWithOnConflict(ORDERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes the order's current state (such as its checked mark) back to the store. */
    public void updateRecord(PayOrder order) {
        save(order);
    }

    public void remove(PayOrder order) {
        if (order == null || order.getOrderId() == null) {
            return;
        }
        db().delete(ORDERS, "order_id = ?", new String[]{order.getOrderId()});
    }

    /** The stored orders of userId, newest first. */
    public ArrayList<PayOrder> queryRecords(String userId) {
        ArrayList<PayOrder> orders = new ArrayList<>();
        if (userId == null) {
            return orders;
        }
        try (Cursor cursor = db().query(ORDERS, null, "user_id = ?", new String[]{userId},
                null, null, "date DESC")) {
            while (cursor.moveToNext()) {
                PayOrder order = new PayOrder();
                order.setOrderId(cursor.getString(cursor.getColumnIndexOrThrow("order_id")));
                order.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                order.setProductId(cursor.getString(cursor.getColumnIndexOrThrow("product_id")));
                order.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token")));
                order.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("signature")));
                order.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
                order.setVerified(cursor.getInt(cursor.getColumnIndexOrThrow("verified")) == 1);
                order.setChecked(cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1);
                orders.add(order);
            }
        }
        return orders;
    }

    private static class StoreHelper extends SQLiteOpenHelper {
        StoreHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + ORDERS + " (order_id TEXT PRIMARY KEY, user_id TEXT, product_id TEXT, "
                    + "token TEXT, signature TEXT, date TEXT, verified INTEGER, checked INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + ORDERS);
            onCreate(db);
        }
    }
}
