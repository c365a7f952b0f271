package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row of a list adapter: a recycled row keeps its holder as its tag, a new one is inflated
 * from the adapter's layout. position is the row the holder now shows.
 */
public class ListItemHolder {
    private final View convertView;
    private int position;

    private ListItemHolder(Context context, ViewGroup parent, int layoutResId) {
        convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        convertView.setTag(this);
    }

    public static ListItemHolder get(Context context, View convertView, ViewGroup parent, int layoutResId, int position) {
        ListItemHolder holder;
        if (convertView != null && convertView.getTag() instanceof ListItemHolder) {
            holder = (ListItemHolder) convertView.getTag();
        } else {
            holder = new ListItemHolder(context, parent, layoutResId);
        }
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }
}
