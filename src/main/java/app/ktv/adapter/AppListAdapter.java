/*
 * Backs a list with one plain TextView per app, showing the item's download URL. A tap on a row
 * forwards that row's position to OnAppClickListener.
 */
package app.ktv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.listener.OnAppClickListener;
import app.model.AppItem;

/** Rows of the recommended apps, each showing where the app downloads from; a tap goes to the listener. */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppItem> appList;
    private final OnAppClickListener listener;

    public AppListAdapter(Context context, ArrayList<AppItem> appList, ListView listView,
            OnAppClickListener listener) {
        this.context = context;
        this.appList = appList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return appList == null ? 0 : appList.size();
    }

    @Override
    public AppItem getItem(int position) {
        // No bounds or null check; the list calls this only for positions below getCount.
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView and otherwise builds a new one, so
        // no layout or holder is needed.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        AppItem item = getItem(position);
        // A null item shows an empty row instead of throwing.
        row.setText(item == null ? null : item.getDownloadUrl());
        // Set again on every bind, so a reused row reports its new position, not the one it first
        // showed.
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAppClick(position);
            }
        });
        return row;
    }
}
