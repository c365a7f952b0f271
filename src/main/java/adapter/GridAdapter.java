/*
 * Fills a grid with one cell per FigureInfo, built anew on every getView call: a 64 dp square
 * picture that Glide loads from the figure's image URL, with its title centred below it.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import model.FigureInfo;

/** The figures a draw gave, as a grid: each one's picture and name. */
public class GridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Never null. setData swaps in the caller's list and does not notify, so the grid shows it
     * after the next notifyDataSetChanged.
     */
    private ArrayList<FigureInfo> items = new ArrayList<>();

    public GridAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<FigureInfo> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FigureInfo figure = items.get(position);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // 64 dp in pixels, e.g. 192 px at density 3.0.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        cell.addView(image, new LinearLayout.LayoutParams(size, size));
        Glide.with(context).load(figure.getImageUrl()).into(image);
        TextView name = new TextView(context);
        name.setText(figure.getTitle());
        name.setGravity(Gravity.CENTER);
        cell.addView(name);
        return cell;
    }
}
