/*
 * Fills the song search list from one list that setSongs replaces whole and then redraws. getView
 * puts each entry's song name and singer into a two-line row, and reuses the rows that the list
 * hands back.
 */
package family;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import model.AlbumItem;

/** Rows of the family song search: each work's song name and singer. */
public class FamilySongAdapter extends BaseAdapter {
    private final Activity activity;
    private final ListView listView;
    private ArrayList<AlbumItem> songs;

    public FamilySongAdapter(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    /**
     * Keeps the given list itself rather than a copy; null leaves the list empty.
     */
    public void setSongs(ArrayList<AlbumItem> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A count of 0 while no list is set keeps the list from asking for items at all.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView nameText;
        TextView singerText;
        if (convertView == null) {
            // Converts 12 density-independent pixels to screen pixels, cut toward zero: at density
            // 1.5 that is 18, and at 2.0 it is 24.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            nameText = new TextView(activity);
            singerText = new TextView(activity);
            row.addView(nameText);
            row.addView(singerText);
            // The tag holds the two text views, name first, so a reused row is bound without
            // searching its children; the else branch reads them back in that order.
            row.setTag(new TextView[]{nameText, singerText});
        } else {
            row = (LinearLayout) convertView;
            TextView[] views = (TextView[]) row.getTag();
            nameText = views[0];
            singerText = views[1];
        }
        AlbumItem song = songs.get(position);
        nameText.setText(song.getSongName());
        singerText.setText(song.getSingerName());
        return row;
    }
}
