/*
 * Adapts a list of search results for a sticky-header list view: RoomSummary entries become
 * clickable rows, and any other entry becomes a plain text row. The screen swaps the list with
 * setData and then calls notifyDataSetChanged. While pause is in effect, that call is only
 * recorded, and resume replays it once. Every position reports the same header id, so the whole
 * list sits under one header.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import listing.ListListener;
import room.RoomSummary;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Rooms found by a search, one row each (name and id), with the text rows (hints) the screen puts
 * among them. Taps and long presses on a row go to the listener with its position. All rows share
 * one header, the title, shown only while showHeader is set and rooms are loaded. While the screen
 * is paused, data changes wait and are drawn on resume.
 */
public class RoomListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Read each time a header is bound, so a change shows once the list redraws.
     */
    public boolean showHeader = true;

    private final Context context;
    /**
     * Never null, because the constructor and setData both replace a null with an empty list. Its
     * entries may be of mixed types; getView picks the row style per entry.
     */
    private ArrayList<Object> data;
    private final String headerTitle;
    private ListListener listener;
    /**
     * Starts true, so the header is visible until the screen says the rows are only hints.
     */
    private boolean dataLoaded = true;
    private boolean paused;
    /**
     * Set when a change arrives while paused. Several changes collapse into one redraw on resume.
     */
    private boolean changedWhilePaused;

    public RoomListAdapter(ArrayList<Object> data, Context context, StickyListHeadersListView listView,
                           String headerTitle, ListListener listener) {
        this.data = data != null ? data : new ArrayList<>();
        this.context = context;
        this.headerTitle = headerTitle;
        this.listener = listener;
    }

    /**
     * Does not redraw by itself; the caller follows with notifyDataSetChanged, which is deferred
     * if paused.
     */
    public void setData(ArrayList<Object> data) {
        this.data = data != null ? data : new ArrayList<>();
    }

    /** False while the rows are only hints (nothing loaded, or loading failed). */
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (changedWhilePaused) {
            // Cleared before the redraw, so a later pause starts with no pending change.
            changedWhilePaused = false;
            super.notifyDataSetChanged();
        }
    }

    public void release() {
        // Rows already on screen keep their click lambdas, but those check listener for null, so
        // taps after release do nothing.
        data = new ArrayList<>();
        listener = null;
    }

    @Override
    public void notifyDataSetChanged() {
        if (paused) {
            changedWhilePaused = true;
            return;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows and headers are both plain TextViews from newText, so any recycled TextView can be
        // rebound.
        TextView text = convertView instanceof TextView ? (TextView) convertView : newText();
        Object item = data.get(position);
        if (item instanceof RoomSummary) {
            RoomSummary room = (RoomSummary) item;
            // For example, a name "Jazz" with id "42" shows "Jazz  (42)". A null name shows the id
            // alone.
            text.setText(room.roomName != null ? room.roomName + "  (" + room.roomId + ")" : room.roomId);
            // The lambda captures this bind's position; rebinding the view replaces it.
            text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            text.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so a click does not also fire.
                return true;
            });
        } else {
            text.setText(String.valueOf(item));
            // Listeners are cleared because a recycled view may still carry a room row's
            // listeners.
            text.setOnClickListener(null);
            text.setOnLongClickListener(null);
        }
        return text;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : newText();
        header.setText(headerTitle != null ? headerTitle : "");
        // Hidden when either flag is false, for example while only hint rows are shown.
        header.setVisibility(showHeader && dataLoaded ? View.VISIBLE : View.GONE);
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // A single id for all positions puts every row under one shared header.
        return 0;
    }

    private TextView newText() {
        TextView text = new TextView(context);
        // Converts 10dp to pixels; at density 2.0 this is 20px on every side.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.BLACK);
        return text;
    }
}
