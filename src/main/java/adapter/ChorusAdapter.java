package adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import chorus.ChorusInfo;

/**
 * The users who joined a chorus, one cell each in the grid: head picture over name. Rows follow
 * the list order, so a tapped position indexes the list.
 */
public class ChorusAdapter extends BaseAdapter {

    private final ArrayList<ChorusInfo> chorusList;
    private final Activity activity;
    private final GridView gridView;

    public ChorusAdapter(ArrayList<ChorusInfo> chorusList, Activity activity, GridView gridView) {
        this.chorusList = chorusList;
        this.activity = activity;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return chorusList != null ? chorusList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chorusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        ImageView head;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = headSize();
            holder = new Holder();
            holder.head = new ImageView(activity);
            holder.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.head, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(activity);
            holder.name.setSingleLine(true);
            holder.name.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(holder.name);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }
        ChorusInfo chorus = chorusList.get(position);
        holder.name.setText(chorus.getUserName());
        Glide.with(activity).load(chorus.getHeadUrl()).into(holder.head);
        return convertView;
    }

    /** A head picture fills most of a grid column. */
    private int headSize() {
        int columns = gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 4;
        int width = gridView.getWidth() > 0 ? gridView.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        return width / columns * 4 / 5;
    }
}
