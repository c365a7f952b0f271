/*
 * Lists cloud records by song name and shows download progress beside each. The screen calls
 * updateProgress with a record id, which stores the percent in a map and redraws the list. getView
 * then looks the percent up by the row's record id.
 */
package cloud;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import media.CloudRecord;

/**
 * Rows of the user's recordings kept on the server: the record and its download progress, which
 * the screen passes on by record id.
 */
public class SongListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<CloudRecord> records;
    private final ListView listView;
    /**
     * Last percent reported per record id; nothing removes entries, so a finished record keeps its
     * final value.
     */
    private final Map<String, Integer> progress = new HashMap<>();

    public SongListAdapter(Activity activity, ArrayList<CloudRecord> records, ListView listView) {
        this.activity = activity;
        this.records = records;
        this.listView = listView;
    }

    /** Shows the download progress, in percent, on the record's row. */
    public void updateProgress(String recordId, int percent) {
        if (recordId == null) {
            return;
        }
        progress.put(recordId, percent);
        // Redraws every visible row, not just the one whose progress changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView nameText;
        TextView stateText;
        // Builds a row only when there is none to reuse and keeps its two text views in the tag
        // array, so recycled rows reach them without searching.
        if (convertView == null) {
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            nameText = new TextView(activity);
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            stateText = new TextView(activity);
            row.addView(stateText);
            row.setTag(new TextView[]{nameText, stateText});
        } else {
            row = (LinearLayout) convertView;
            TextView[] views = (TextView[]) row.getTag();
            nameText = views[0];
            stateText = views[1];
        }
        CloudRecord record = records.get(position);
        nameText.setText(record.getSongName());
        Integer percent = progress.get(record.getRecordId());
        // Shows the percent only while it is under 100: 42 shows 42%, while 100 or a record with
        // no entry shows nothing.
        stateText.setText(percent != null && percent < 100 ? percent + "%" : "");
        return row;
    }
}
