/*
 * Binds each MenuItem's name and icon into a recycled live_more_menu_item cell and keeps the found
 * views in a ViewHolder tag. The constructor installs the grid's item click listener itself, so
 * the adapter must be built with the grid it serves. A tap goes through onItemClicked to
 * DialogCallback.onRewardClaimed, carrying the item's key.
 */
package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.carshop.dialog.DialogCallback;
import app.gift2.MenuItem;
import ca.ImageLoader2;

/**
 * Cells of the room's "more" menu grid. Tapping a cell hands the item's key to the callback,
 * which runs that menu entry and closes the menu.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MenuItem> items;
    private final DialogCallback callback;

    public MenuAdapter(Context context, ArrayList<MenuItem> items, GridView gridView, DialogCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        // Because this listener is set here, a later setOnItemClickListener on the grid replaces
        // it and menu taps stop reaching the callback.
        gridView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(position));
    }

    private void onItemClicked(int position) {
        if (callback != null) {
            // Passes the item's key, not the item or its position; with a null callback, taps do
            // nothing.
            callback.onRewardClaimed(getItem(position).getKey());
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated cell and stored in the tag, so a recycled cell
        // reads them back without calling findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_more_menu_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_menu_icon);
            holder.name = convertView.findViewById(R.id.tv_menu_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem item = getItem(position);
        holder.name.setText(item.getName());
        // Loaded on every bind, so a recycled cell always shows the current item's icon.
        ImageLoader2.loadIcon(holder.icon, item.getIcon());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
