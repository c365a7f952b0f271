package app.live.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.chorus.download.UserSession;
import app.gift2.AddItem;
import app.gift2.Badge;
import app.listener.SeatActionListener;

/**
 * Rows of the car market (RoomApi.parseCarMarketList's list): the user's own cars, each with a
 * mark that shows whether it is the one in use, then the market's header and its cars two to a
 * row. Tapping a car asks to buy it; tapping the mark uses the car, or stops using it when it is
 * the one in use.
 */
public class CarAdapter extends BaseAdapter {

    /** Views of one row; selectView is the in-use mark. */
    public static class ViewHolder {
        public ImageView picture;
        public TextView name;
        public TextView price;
        public View selectView;
    }

    private final Activity activity;
    private final String targetUserId;
    private final ArrayList<Object> cars;
    private final SeatActionListener listener;

    public CarAdapter(Activity activity, String targetUserId, ArrayList<Object> cars, SeatActionListener listener) {
        this.activity = activity;
        this.targetUserId = targetUserId;
        this.cars = cars;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return cars == null ? 0 : cars.size();
    }

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = cars.get(position);
        return item instanceof Badge ? 0 : item instanceof AddItem ? 1 : 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = cars.get(position);
        if (item instanceof AddItem) {
            // the market's header (5), or the empty garage's cell (4)
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            text.setText(((AddItem) item).getType() == 5 ? R.string.live_room_vip_car_market : R.string.live_room_vip_car_market2);
            return text;
        }
        if (!(item instanceof Badge)) {
            // a row of up to two market cars: tapping one asks to buy it
            LinearLayout row = new LinearLayout(activity);
            for (Object each : (List<?>) item) {
                final Badge car = (Badge) each;
                ViewHolder cell = cell(row);
                Glide.with(activity).load(car.getCarImage()).into(cell.picture);
                cell.name.setText(car.getCarName());
                cell.price.setText(car.getPrice() + " / " + car.getTenancyDays());
                ((View) cell.picture.getParent()).setOnClickListener(v -> listener.onMessageReceived(car));
            }
            return row;
        }
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(activity);
            holder = cell(row);
            holder.selectView = new View(activity);
            int size = (int) (32 * activity.getResources().getDisplayMetrics().density);
            row.addView(holder.selectView, new LinearLayout.LayoutParams(size, size));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Badge car = (Badge) item;
        Glide.with(activity).load(car.getCarImage()).into(holder.picture);
        holder.name.setText(car.getCarName());
        holder.price.setText(car.getTenancyDays());
        holder.selectView.setBackgroundResource(car.isUsing() ? R.drawable.car_market_select : R.drawable.car_market_unselect);

        final ViewHolder rowHolder = holder;
        convertView.setOnClickListener(v -> listener.onMessageReceived(car));
        // only the owner drives or parks their cars: the car and its record go to setCarUsing
        boolean mine = UserSession.getInstance().getUserId().equals(targetUserId);
        holder.selectView.setVisibility(mine ? View.VISIBLE : View.GONE);
        holder.selectView.setOnClickListener(v -> listener.onMicAction(usingPosition(), position, rowHolder,
                UserSession.getInstance().getUserId(), car.getCarId(), car.getRecordId(), car.isUsing() ? 0 : 1));
        return convertView;
    }

    /** A car's picture, name and price, added to row. */
    private ViewHolder cell(LinearLayout row) {
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        LinearLayout cell = new LinearLayout(activity);
        ViewHolder holder = new ViewHolder();
        holder.picture = new ImageView(activity);
        holder.picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.addView(holder.picture, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        holder.name = new TextView(activity);
        holder.price = new TextView(activity);
        texts.addView(holder.name);
        texts.addView(holder.price);
        cell.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return holder;
    }

    /** Position of the car in use, -1 when none is. */
    private int usingPosition() {
        for (int i = 0; i < getCount(); i++) {
            Object item = cars.get(i);
            if (item instanceof Badge && ((Badge) item).isUsing()) {
                return i;
            }
        }
        return -1;
    }
}
