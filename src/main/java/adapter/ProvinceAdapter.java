/*
 * Lists provinces (area.Song objects) by name in rows built in code, reusing recycled rows. Each
 * row holds the name and an arrow. The step passed to the constructor decides once whether every
 * row shows the arrow.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.List;

import area.Song;

/**
 * Rows of the province list by name. At the first step of choosing an area (step 1) each row
 * carries an arrow, since a city list follows.
 */
public class ProvinceAdapter extends BaseAdapter {

    /**
     * Only step 1 shows the arrows; any other step value hides them.
     */
    private static final int STEP_ONE = 1;

    private final Context context;
    /**
     * May be null, in which case getCount returns 0.
     */
    private final List<Song> provinces;
    private final boolean hasNextStep;

    public ProvinceAdapter(Context context, List<Song> provinces, int step) {
        this.context = context;
        this.provinces = provinces;
        this.hasNextStep = step == STEP_ONE;
    }

    @Override
    public int getCount() {
        return provinces != null ? provinces.size() : 0;
    }

    @Override
    public Song getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is always a LinearLayout built below, with the name at child 0 and the
        // arrow at child 1. The casts and indexes that follow rely on that order.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            float density = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 16 dp padding and a 48 dp minimum height: at density 3 these are 48 px and 144 px.
            int pad = (int) (16 * density);
            row.setPadding(pad, 0, pad, 0);
            row.setMinimumHeight((int) (48 * density));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            ImageView arrow = new ImageView(context);
            arrow.setImageResource(R.drawable.account_arrow);
            row.addView(arrow);
        }
        // A null entry shows an empty name instead of failing.
        Song province = provinces.get(position);
        ((TextView) row.getChildAt(0)).setText(province != null ? province.getName() : null);
        // GONE also removes the arrow's space, so the name then fills the whole row.
        row.getChildAt(1).setVisibility(hasNextStep ? View.VISIBLE : View.GONE);
        return row;
    }
}
