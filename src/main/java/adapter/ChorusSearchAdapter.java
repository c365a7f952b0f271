package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import listener.SongMenuListener;
import model.AlbumItem;

/**
 * Rows of the user's choruses found by a search: song name and priority, with a menu button; in
 * edit mode the button deletes the row instead.
 */
public class ChorusSearchAdapter extends BaseAdapter {
    public boolean editMode = false;

    private final Activity activity;
    private final ListView listView;
    private final SongMenuListener listener;
    private ArrayList<AlbumItem> items;

    public ChorusSearchAdapter(Activity activity, ListView listView, SongMenuListener listener) {
        this.activity = activity;
        this.listView = listView;
        this.listener = listener;
    }

    public void setData(ArrayList<AlbumItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView nameText;
        Button actionButton;
        if (convertView == null) {
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            nameText = new TextView(activity);
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            actionButton = new Button(activity);
            // The button must not take the row's focus, or the list's item clicks stop.
            actionButton.setFocusable(false);
            row.addView(actionButton);
            row.setTag(new View[]{nameText, actionButton});
        } else {
            row = (LinearLayout) convertView;
            View[] views = (View[]) row.getTag();
            nameText = (TextView) views[0];
            actionButton = (Button) views[1];
        }
        AlbumItem item = items.get(position);
        String name = item.getSongName() != null ? item.getSongName() : "";
        nameText.setText(item.getPriority() > 0 ? name + "  [" + item.getPriority() + "]" : name);
        actionButton.setText(editMode ? "删除" : "...");
        actionButton.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (editMode) {
                listener.onDeleteRequested(position);
            } else {
                listener.onItemMenuRequested(position);
            }
        });
        return row;
    }
}
