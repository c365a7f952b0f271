/*
 * Shows a list of MergeRecord in the platform's two-line list row: the merged account's nick name,
 * or its user id, on the first line and the merge time on the second.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import entity.MergeRecord;

/** The account merge records: the merged account's name (or id) and the merge time. */
public class Song extends BaseAdapter {
    private final Context context;
    private final ArrayList<MergeRecord> records;

    public Song(Context context, ArrayList<MergeRecord> records) {
        this.context = context;
        // A null list becomes empty, so the adapter shows no rows.
        this.records = records != null ? records : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return records.size();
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
        if (convertView == null) {
            // Inflates only when no view is recycled; a recycled view already has both text views.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        MergeRecord record = records.get(position);
        // Falls back to the user id only when the nick name is null; an empty nick name is shown
        // as empty.
        String name = record.getNickName() != null ? record.getNickName() : record.getUserId();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(record.getMergeTime());
        return convertView;
    }
}
