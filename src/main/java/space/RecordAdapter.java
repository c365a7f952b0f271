/*
 * Adapter that shows each AlbumItem as a two-line row, with the song name on top and the singer
 * followed by the listen count below. A null list counts as empty and gives no rows.
 */
package space;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import model.AlbumItem;

/**
 * Rows of a user's records found in their space: the song, its singer and how often it was
 * heard.
 */
public class RecordAdapter extends BaseAdapter {

    private final Activity activity;
    private final String userName;
    private ArrayList<AlbumItem> records;

    public RecordAdapter(Activity activity, ListView listView, String userName, ArrayList<AlbumItem> records) {
        this.activity = activity;
        this.userName = userName;
        this.records = records;
    }

    /**
     * Replaces the list without notifying the view, so the caller calls notifyDataSetChanged
     * afterwards for the rows to change.
     */
    public void setData(ArrayList<AlbumItem> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AlbumItem record = records.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(record.getSongName());
        // A record with no singer name falls back to the space owner's name from the constructor.
        // For example, a null singer, userName "owner" and count 12 show "owner  12".
        String singer = record.getSingerName() != null ? record.getSingerName() : userName;
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(singer + "  " + record.getListenCount());
        return convertView;
    }
}
