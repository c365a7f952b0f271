/*
 * Inflates purchase_record_item for each PayOrder and fills in its product id and date. The
 * recheck button takes its state from the order's checked flag. A tap passes the row position, not
 * the order, to PurchaseRecordListener, so the listener must read the same list to find the order.
 */
package app.ktv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import order.PayOrder;

/**
 * Rows of the purchase record screen: the product and date of each order, with a button to check
 * an order with the server again until it has been checked.
 */
public class SongRecordAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PayOrder> records;
    private final PurchaseRecordListener listener;

    public SongRecordAdapter(Context context, ArrayList<PayOrder> records, ListView listView,
                             PurchaseRecordListener listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the screen shows no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public PayOrder getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to recycle. A recycled row keeps its old texts until
        // the lines below overwrite every field.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.purchase_record_item, parent, false);
        }
        PayOrder order = records.get(position);
        ((TextView) convertView.findViewById(R.id.record_product_tv)).setText(order.getProductId());
        ((TextView) convertView.findViewById(R.id.record_date_tv)).setText(order.getDate());
        Button recheck = convertView.findViewById(R.id.record_recheck_btn);
        // Label and enabled state both come from isChecked. A checked order shows the checked
        // label with the button disabled; an unchecked one shows the check-again label with the
        // button enabled.
        recheck.setText(order.isChecked() ? R.string.purchase_record_checked : R.string.purchase_record_check_again);
        recheck.setEnabled(!order.isChecked());
        // Rebound on every call so a recycled row reports its current position, which the lambda
        // captures.
        recheck.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecheckClick(position);
            }
        });
        return convertView;
    }
}
