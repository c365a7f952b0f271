package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.live.PublicMsgSettings;
import bean.OrderItem;

/**
 * The room system-message switches: one row per option with its title, what turning it off hides,
 * and a switch that stores the choice at once.
 */
public class SongStore extends BaseAdapter {
    private final Context context;
    private ArrayList<OrderItem> items = new ArrayList<>();

    public SongStore(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<OrderItem> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OrderItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.live_cp_huawei_switch_row, parent, false);
        final OrderItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.title)).setText(item.title);
        ((TextView) view.findViewById(android.R.id.message)).setText(item.description);
        CompoundButton toggle = view.findViewById(android.R.id.toggle);
        // The listener is cleared first so that binding a recycled row stores nothing.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked("1".equals(item.switchState));
        toggle.setOnCheckedChangeListener((button, checked) -> {
            item.switchState = checked ? "1" : "0";
            PublicMsgSettings.setSwitchState(item.type, checked ? 1 : 0);
        });
        return view;
    }
}
