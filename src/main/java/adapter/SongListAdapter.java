/*
 * Backs a ListView in one of two ways. The song constructor lists Song or AlbumItem entries with
 * singer taps. The selection constructor lists AlbumItem records, each with a choose button.
 * Download progress lives in a map keyed by song id and is filled by the onSong* calls. Each such
 * call posts to the UI thread and rebinds only the visible rows whose holder carries that id,
 * while getView shows the current progress for every row it binds.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chorus.download.SongActionListener;
import app.listener.IndexListener;
import app.payment.SongPayListener;
import callback.ActivityCallback;
import model.AlbumItem;
import model.Song;

/**
 * Rows of a song list: the song, its singer (a tap goes to the callback's onArtistClick) and its
 * download progress; in index mode each row also has its number, a tap on which goes to the
 * index listener. Built with an {@link OnSelectListener} it lists records (AlbumItem) to pick
 * one, each row with a choose button.
 */
public class SongListAdapter extends BaseAdapter {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private final Activity activity;
    private final ListView listView;
    /**
     * Set only by the song constructor; in selection mode singer taps do nothing.
     */
    private ActivityCallback callback;
    private OnSelectListener selectListener;
    private IndexListener indexListener;
    /**
     * A copy held by the adapter; setData refills it from the given list.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * A present key shows its percent beside the row, and an absent key hides the progress text.
     */
    private final Map<String, Integer> progress = new HashMap<>();

    /** Rows carry their number, which opens the song by index. */
    public boolean indexMode;

    public SongListAdapter(Activity activity, List<?> items, ListView listView, SongPayListener payListener,
                           SongActionListener actionListener, boolean liveRoom, boolean auction, ActivityCallback callback) {
        this.activity = activity;
        this.listView = listView;
        // Payment and download events reach the screen itself, which hands progress to the on* calls.
        this.callback = callback;
        setData(items);
    }

    /**
     * Starts with no rows until setData is called.
     */
    public SongListAdapter(Activity activity, ListView listView, OnSelectListener selectListener) {
        this.activity = activity;
        this.listView = listView;
        this.selectListener = selectListener;
    }

    /**
     * Does not redraw; the caller calls notifyDataSetChanged.
     */
    public void setData(List<?> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public void onSongReady(Song song) {
        if (song != null) {
            // Storing 0 makes the row show "0%" as soon as the download starts.
            progress.put(song.getSongId(), 0);
            redraw(song.getSongId());
        }
    }

    public void onSongProgress(Song song, int percent) {
        if (song != null) {
            // For example, percent 45 shows "45%".
            progress.put(song.getSongId(), percent);
            redraw(song.getSongId());
        }
    }

    public void onSongFinished(Song song) {
        if (song != null) {
            // Removing the entry hides the progress text.
            progress.remove(song.getSongId());
            redraw(song.getSongId());
        }
    }

    @Override
    public int getCount() {
        return items.size();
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
        // Every row's root carries its Holder as a tag (set in the Holder constructor), so a
        // recycled row gives back its views.
        Holder holder = convertView != null ? (Holder) convertView.getTag() : new Holder(parent);
        Object item = items.get(position);
        // Reset first, so a non-Song row never shows the progress of the song a recycled row last
        // held.
        holder.songId = null;
        holder.index.setVisibility(indexMode ? View.VISIBLE : View.GONE);
        // Numbers are 1-based: position 0 shows "1". The index listener still gets the 0-based
        // position.
        holder.index.setText(String.valueOf(position + 1));
        holder.index.setOnClickListener(v -> {
            if (indexListener != null) {
                indexListener.onIndexChanged(position);
            }
        });
        // The choose button and the singer tap are reset here and restored only for the item types
        // that use them, because a recycled row may carry the previous row's state.
        holder.action.setVisibility(View.GONE);
        holder.singer.setOnClickListener(null);
        if (item instanceof Song) {
            final Song song = (Song) item;
            holder.songId = song.getSongId();
            // Falls back to the song name when the name is null or empty.
            holder.name.setText(!TextUtils.isEmpty(song.getName()) ? song.getName() : song.getSongName());
            holder.singer.setText(song.getSingerName());
            holder.singer.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onArtistClick(song);
                }
            });
        } else if (item instanceof AlbumItem) {
            AlbumItem record = (AlbumItem) item;
            holder.name.setText(!TextUtils.isEmpty(record.getRecordName()) ? record.getRecordName() : record.getSongName());
            holder.singer.setText(record.getSingerName());
            // Only the selection constructor sets selectListener, so only that mode shows the
            // button.
            if (selectListener != null) {
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setOnClickListener(v -> selectListener.onSelect(position));
            }
        } else {
            // Any other entry type leaves the name and singer blank.
            holder.name.setText(null);
            holder.singer.setText(null);
        }
        bindProgress(holder);
        return holder.root;
    }

    private void bindProgress(Holder holder) {
        // With no song id, for example an AlbumItem row, no lookup is done and the progress text
        // is hidden.
        Integer percent = holder.songId != null ? progress.get(holder.songId) : null;
        if (percent != null) {
            holder.state.setText(percent + "%");
            holder.state.setVisibility(View.VISIBLE);
        } else {
            holder.state.setVisibility(View.GONE);
        }
    }

    private void redraw(String songId) {
        // Without a list view nothing is redrawn now; rows pick up the map when getView next binds
        // them.
        if (songId == null || listView == null) {
            return;
        }
        // Only attached children are walked. Rows scrolled off screen get their progress when they
        // are next bound.
        activity.runOnUiThread(() -> {
            for (int i = 0; i < listView.getChildCount(); i++) {
                Object tag = listView.getChildAt(i).getTag();
                if (tag instanceof Holder && songId.equals(((Holder) tag).songId)) {
                    bindProgress((Holder) tag);
                }
            }
        });
    }

    private static final class Holder {
        final LinearLayout root;
        final TextView index;
        final TextView name;
        final TextView singer;
        final TextView state;
        final TextView action;
        String songId;

        Holder(ViewGroup parent) {
            float density = parent.getResources().getDisplayMetrics().density;
            root = new LinearLayout(parent.getContext());
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            // Rows are at least 60dp tall; the index column is 32dp wide.
            root.setMinimumHeight((int) (60 * density));
            int pad = (int) (12 * density);
            root.setPadding(pad, 0, pad, 0);
            index = text(parent, 14, Color.rgb(0xFF, 0x5A, 0x7C));
            index.setGravity(Gravity.CENTER);
            root.addView(index, new LinearLayout.LayoutParams((int) (32 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            // Weight 1 with zero width lets the name and singer column take the space the other
            // views leave.
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            name = text(parent, 15, Color.rgb(0x33, 0x33, 0x33));
            texts.addView(name);
            singer = text(parent, 12, Color.rgb(0x99, 0x99, 0x99));
            texts.addView(singer);
            state = text(parent, 12, Color.rgb(0xFF, 0x5A, 0x7C));
            root.addView(state);
            action = text(parent, 14, Color.rgb(0xFF, 0x5A, 0x7C));
            action.setText("选择");
            action.setPadding(pad, pad / 2, 0, pad / 2);
            root.addView(action);
            // getView and redraw both find the holder through this tag.
            root.setTag(this);
        }

        /**
         * Sizes are in sp; each text is one line and ends in an ellipsis when too long.
         */
        private static TextView text(ViewGroup parent, int sp, int color) {
            TextView view = new TextView(parent.getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(color);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            return view;
        }
    }
}
