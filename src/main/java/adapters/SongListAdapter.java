/*
 * Shows an item list as rows of a name and a "..." button, built in code and reused through the
 * View array kept in each row's tag. RandomSong items get the button, which passes the tapped view
 * and the song to the Flow listener's l5. Any other item shows its string form with the button
 * hidden.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import player.Flow;
import song.RandomSong;

/**
 * Rows of an online song list (random listen, favourites): each song's name and a button that
 * hands the row's song to the listener. listType tells the lists apart (0 the song list).
 */
public class SongListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ListView listView;
    private final ArrayList<Object> items;
    private final Flow listener;
    private final int listType;

    public SongListAdapter(Activity activity, ListView listView, ArrayList<Object> items, Flow listener, int listType) {
        this.activity = activity;
        this.listView = listView;
        this.items = items;
        this.listener = listener;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so no row is requested from it.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView nameText;
        Button moreButton;
        if (convertView == null) {
            // Padding is 12dp scaled by density, so it is 36px at density 3.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            nameText = new TextView(activity);
            // Width 0 with weight 1 lets the name take the space the button leaves.
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            moreButton = new Button(activity);
            moreButton.setText("...");
            // The button must not take the row's focus, or the list's item clicks stop.
            moreButton.setFocusable(false);
            row.addView(moreButton);
            // Index 0 holds the name and index 1 the button; the reuse branch reads them back in
            // that order.
            row.setTag(new View[]{nameText, moreButton});
        } else {
            row = (LinearLayout) convertView;
            View[] views = (View[]) row.getTag();
            nameText = (TextView) views[0];
            moreButton = (Button) views[1];
        }
        Object item = items.get(position);
        if (item instanceof RandomSong) {
            final RandomSong song = (RandomSong) item;
            nameText.setText(song.getSongName());
            // Visibility is reset on each bind because a recycled row may come from a non-song
            // item that hid the button.
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(v -> {
                // With a null listener, the button does nothing.
                if (listener != null) {
                    listener.l5(v, song);
                }
            });
        } else {
            nameText.setText(String.valueOf(item));
            moreButton.setVisibility(View.GONE);
        }
        return row;
    }
}
