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

import app.chorus.download.UserSession;
import app.gift2.Badge;
import app.listener.SeatActionListener;

/**
 * Rows of the car market: each car's picture, name and price, with a mark that shows whether
 * the car is the one in use. Tapping a row asks to buy that car; tapping the mark uses the car,
 * or stops using it when it is the one in use.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(activity);
            holder = new ViewHolder();
            holder.picture = new ImageView(activity);
            holder.picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(holder.picture, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder.name = new TextView(activity);
            holder.price = new TextView(activity);
            texts.addView(holder.name);
            texts.addView(holder.price);
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            holder.selectView = new View(activity);
            row.addView(holder.selectView, new LinearLayout.LayoutParams(size / 2, size / 2));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Badge car = (Badge) cars.get(position);
        Glide.with(activity).load(car.getCarImage()).into(holder.picture);
        holder.name.setText(car.getCarName());
        holder.price.setText(String.valueOf(car.getPrice()));
        holder.selectView.setBackgroundResource(car.isUsing() ? R.drawable.car_market_select : R.drawable.car_market_unselect);

        final ViewHolder rowHolder = holder;
        convertView.setOnClickListener(v -> listener.onMessageReceived(car));
        holder.selectView.setOnClickListener(v -> listener.onMicAction(usingPosition(), position, rowHolder,
                UserSession.getInstance().getUserId(), targetUserId, car.getCarId(), car.isUsing() ? 0 : 1));
        return convertView;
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
