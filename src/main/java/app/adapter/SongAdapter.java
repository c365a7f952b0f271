/*
 * Builds the song list rows in code and keeps each row's three child views in its tag, so a
 * recycled row skips creation. A row shows a select box in edit mode and a play button otherwise;
 * the box only reflects each song's selected field. The play button reports the row's position to
 * whichever listener the constructor was given. setData replaces the list and leaves edit mode
 * when the data is not editable; nothing here refreshes the ListView, so callers must do that.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import model.SongItem2;
import songmenu.SongMenuListener;

/**
 * Rows of the user's favourite songs: the song's name and a play button; in edit mode each row
 * shows whether it is selected.
 */
public class SongAdapter extends BaseAdapter {
    /**
     * Public and set by the screen; getView reads it for each row, so a change shows only after
     * the list redraws.
     */
    public boolean editMode = false;

    private final Activity activity;
    private final ListView listView;
    private final SongActionListener actionListener;
    private final SongMenuListener menuListener;
    /**
     * Null until setData is called; getCount then reports no rows.
     */
    private ArrayList<SongItem2> songs;

    public SongAdapter(Activity activity, ListView listView, SongActionListener listener) {
        this.activity = activity;
        this.listView = listView;
        this.actionListener = listener;
        // Each constructor sets one listener and leaves the other null; the play button tries
        // actionListener first.
        this.menuListener = null;
    }

    /** The same rows for a screen that takes the play button as its row menu's play action. */
    public SongAdapter(Activity activity, ListView listView, SongMenuListener listener) {
        this.activity = activity;
        this.listView = listView;
        this.actionListener = null;
        this.menuListener = listener;
    }

    /** Shows songs; editable tells whether the rows may be selected in edit mode. */
    public void setData(ArrayList<SongItem2> songs, boolean editable) {
        this.songs = songs;
        if (!editable) {
            // Editable data keeps the current mode, while data that may not be edited always turns
            // edit mode off.
            editMode = false;
        }
    }

    public void setSongs(ArrayList<SongItem2> songs, boolean editable) {
        setData(songs, editable);
    }

    @Override
    public int getCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current order rather than the song.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        CheckBox selectBox;
        TextView nameText;
        Button playButton;
        if (convertView == null) {
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            selectBox = new CheckBox(activity);
            // The list item click toggles the selection, so the box only shows it.
            selectBox.setClickable(false);
            selectBox.setFocusable(false);
            row.addView(selectBox);
            nameText = new TextView(activity);
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            playButton = new Button(activity);
            playButton.setText("▶");
            // Not focusable, so the ListView still gets the row's item clicks, which a focusable
            // child would take.
            playButton.setFocusable(false);
            row.addView(playButton);
            // The tag holds the views in a fixed order (box, name, button), which the reuse branch
            // reads back by index.
            row.setTag(new View[]{selectBox, nameText, playButton});
        } else {
            row = (LinearLayout) convertView;
            View[] views = (View[]) row.getTag();
            selectBox = (CheckBox) views[0];
            nameText = (TextView) views[1];
            playButton = (Button) views[2];
        }
        SongItem2 song = songs.get(position);
        nameText.setText(song.getName());
        // Edit mode shows the box and hides the play button; otherwise the reverse.
        selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        selectBox.setChecked(song.selected);
        playButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Set again on every bind, because a recycled row must capture its new position.
        playButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onFavoriteAction(position);
            } else if (menuListener != null) {
                menuListener.onPlayClick(position);
            }
        });
        return row;
    }
}
