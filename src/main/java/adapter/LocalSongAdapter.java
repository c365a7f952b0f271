/*
 * Lists mixed song objects (LocalSong2, ChorusItem or AlbumItem) in a ListView, reading each one's
 * id, name, singer and selection through the static helpers so one row layout serves all three
 * types. getView builds or reuses a code-built Holder that matches the current icon mode, then
 * binds it. Download progress lives in a map keyed by song id. updateProgress and updateSong
 * change that map, and redraw then rebinds only the visible rows with that id, on the UI thread.
 * setData and release replace or empty the rows, and setData calls the refresh listener once the
 * list is empty.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chorus.download.SongActionListener;
import app.ktv.adapter.RefreshListener;
import callback.ActivityCallback;
import chorus.ChorusItem;
import model.AlbumItem;
import model.LocalSong2;
import model.Song;
import songmenu.SongMenuListener;

/**
 * Rows of the downloaded songs (LocalSong2 and ChorusItem entries): song name, singer and the
 * download progress. In icon mode each row is only the selection mark of the song, for the
 * column beside the song list in edit mode. A tap on the singer goes to the listener's
 * onArtistClick; the refresh listener is told when the list has become empty.
 */
public class LocalSongAdapter extends BaseAdapter {

    private final Activity activity;
    private final ListView listView;
    private RefreshListener refreshListener;
    private ActivityCallback listener;
    /**
     * Rows in display order, held in the adapter's own list, so changes to the caller's list show
     * only after setData. Items of any other type show null texts and an unselected mark.
     */
    private final List<Object> songs = new ArrayList<>();
    /**
     * Download percent by song id. An entry shows only while it is below 100; updateSong and
     * release remove entries.
     */
    private final Map<String, Integer> progress = new HashMap<>();
    /**
     * When true, each row is only the selection mark. getView rebuilds recycled rows made in the
     * other mode, and redraw does nothing because icon rows have no progress text.
     */
    private boolean iconMode;
    /**
     * Together with editMode or chorusMode, this shows the mark beside the texts in normal rows.
     */
    private boolean selectMode;
    private SongMenuListener menuListener;
    /** The user's works list (AlbumItem rows): edit mode and chorus mode show the check marks. */
    public boolean editMode;
    public boolean chorusMode;

    /**
     * A null songs list gives an empty adapter. The list view is used only by redraw to find
     * visible rows, so a null one turns progress redraws off.
     */
    public LocalSongAdapter(Activity activity, List<Object> songs, ListView listView,
                            SongActionListener actionListener, RefreshListener refreshListener, boolean liveRoom) {
        this.activity = activity;
        this.listView = listView;
        // Download events reach the screen itself, which hands them to updateSong/updateProgress.
        this.refreshListener = refreshListener;
        if (songs != null) {
            this.songs.addAll(songs);
        }
    }

    /** The rows of the user's works; the screen's row menu gets their play, priority and delete. */
    public LocalSongAdapter(Activity activity, ListView listView, SongMenuListener menuListener) {
        // Starts with no rows, no ActivityCallback and no refresh listener; setSongs, setListener
        // and setRefreshListener supply them later.
        this(activity, null, listView, null, null, false);
        this.menuListener = menuListener;
    }

    public void setSongs(ArrayList<AlbumItem> works) {
        // A null works list clears the rows, which also calls the refresh listener if one is set.
        setData(works != null ? new ArrayList<Object>(works) : null);
    }

    public void setListener(ActivityCallback listener) {
        this.listener = listener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** Drops the songs and listeners, so late download callbacks touch nothing. */
    public void release() {
        songs.clear();
        progress.clear();
        listener = null;
        refreshListener = null;
        // The refresh listener is already null here, so emptying the list through release does not
        // call refresh().
        notifyDataSetChanged();
    }

    public void setIconMode(boolean iconMode) {
        this.iconMode = iconMode;
        // Notifying makes getView replace the visible rows that were built for the other mode.
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setData(List<Object> data) {
        songs.clear();
        if (data != null) {
            songs.addAll(data);
        }
        notifyDataSetChanged();
        // Example: setData(null) or an empty list leaves zero rows and calls refresh(), while a
        // list of three items does not call it.
        if (songs.isEmpty() && refreshListener != null) {
            refreshListener.refresh();
        }
    }

    /** The song is downloaded: its row drops the progress. */
    public void updateSong(Song song) {
        if (song == null) {
            return;
        }
        // Removing the entry, rather than storing 100, keeps finished songs out of the map;
        // bindProgress then finds no percent and hides the state text.
        progress.remove(song.getSongId());
        redraw(song.getSongId());
    }

    /** Shows the download progress, in percent, on the song's row. */
    public void updateProgress(Song song, int percent) {
        if (song == null) {
            return;
        }
        // Example: 42 shows "42%" on the row, while 100 or more is stored but hides the text.
        progress.put(song.getSongId(), percent);
        redraw(song.getSongId());
    }

    @Override
    public int getCount() {
        return songs.size();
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
        Holder holder;
        // A recycled row is reused only if it was built for the current iconMode, because an
        // icon-mode Holder has no name, singer or state views. A row from the other mode is
        // replaced by a new one.
        if (convertView == null || ((Holder) convertView.getTag()).iconMode != iconMode) {
            holder = new Holder(parent, iconMode);
            convertView = holder.root;
        } else {
            holder = (Holder) convertView.getTag();
        }
        Object item = songs.get(position);
        // The holder keeps the row's song id so redraw can find this row among the list view's
        // children; it is set in icon mode too.
        holder.songId = songIdOf(item);
        if (iconMode) {
            holder.mark.setImageResource(isSelected(item) ? R.drawable.already_download_select : R.drawable.already_download_default);
            // Icon rows stop here: they have no texts, no singer tap and no progress to bind.
            return convertView;
        }
        holder.name.setText(songNameOf(item));
        holder.singer.setText(singerNameOf(item));
        // Only LocalSong2 rows get a singer tap. Other rows set a null listener, which clears one
        // left on a recycled row.
        final Song song = item instanceof LocalSong2 ? ((LocalSong2) item).toSong() : null;
        holder.singer.setOnClickListener(song == null ? null : v -> {
            // The listener is read at tap time, so a tap before setListener or after release does
            // nothing.
            if (listener != null) {
                listener.onArtistClick(song);
            }
        });
        bindProgress(holder);
        // The mark is hidden unless one of the three modes is on, but its image is still bound
        // below so it is right when a mode turns on.
        holder.mark.setVisibility(selectMode || editMode || chorusMode ? View.VISIBLE : View.GONE);
        holder.mark.setImageResource(isSelected(item) ? R.drawable.already_download_select : R.drawable.already_download_default);
        return convertView;
    }

    private void bindProgress(Holder holder) {
        // Rows without an id, and ids with no map entry, hide the progress text.
        Integer percent = holder.songId != null ? progress.get(holder.songId) : null;
        // Example: 99 shows "99%", while 100 hides the text.
        if (percent != null && percent < 100) {
            holder.state.setText(percent + "%");
            holder.state.setVisibility(View.VISIBLE);
        } else {
            holder.state.setVisibility(View.GONE);
        }
    }

    private void redraw(String songId) {
        // There is nothing to find without an id or a list view, and icon rows have no state view
        // to update.
        if (songId == null || listView == null || iconMode) {
            return;
        }
        // The views are touched through runOnUiThread, so this can be called from any thread. Only
        // visible children are checked; rows that scrolled off get the current percent when
        // getView binds them again.
        activity.runOnUiThread(() -> {
            for (int i = 0; i < listView.getChildCount(); i++) {
                Object tag = listView.getChildAt(i).getTag();
                // Every visible row with the same id is rebound, not only the first one found.
                if (tag instanceof Holder && songId.equals(((Holder) tag).songId)) {
                    bindProgress((Holder) tag);
                }
            }
        });
    }

    /**
     * AlbumItem rows use their record id as the key that progress and redraw match on.
     */
    private static String songIdOf(Object item) {
        if (item instanceof LocalSong2) return ((LocalSong2) item).songId;
        if (item instanceof ChorusItem) return ((ChorusItem) item).getSongId();
        if (item instanceof AlbumItem) return ((AlbumItem) item).getRecId();
        return null;
    }

    private static String songNameOf(Object item) {
        if (item instanceof LocalSong2) {
            LocalSong2 s = (LocalSong2) item;
            // Falls back to title when songName is null or empty.
            return !TextUtils.isEmpty(s.songName) ? s.songName : s.title;
        }
        if (item instanceof ChorusItem) return ((ChorusItem) item).getSongName();
        if (item instanceof AlbumItem) return ((AlbumItem) item).getSongName();
        return null;
    }

    private static String singerNameOf(Object item) {
        if (item instanceof LocalSong2) {
            LocalSong2 s = (LocalSong2) item;
            // Falls back to singer when singerName is null or empty.
            return !TextUtils.isEmpty(s.singerName) ? s.singerName : s.singer;
        }
        if (item instanceof ChorusItem) return ((ChorusItem) item).getSingerName();
        if (item instanceof AlbumItem) return ((AlbumItem) item).getSingerName();
        return null;
    }

    private static boolean isSelected(Object item) {
        if (item instanceof LocalSong2) return ((LocalSong2) item).selected;
        if (item instanceof ChorusItem) return ((ChorusItem) item).isSelected();
        if (item instanceof AlbumItem) return ((AlbumItem) item).isChecked();
        return false;
    }

    /**
     * The views of one row, built in code and stored as the root's tag. name, singer and state
     * stay null for icon-mode rows.
     */
    private static final class Holder {
        final boolean iconMode;
        final LinearLayout root;
        final ImageView mark;
        TextView name;
        TextView singer;
        TextView state;
        String songId;

        Holder(ViewGroup parent, boolean iconMode) {
            this.iconMode = iconMode;
            float density = parent.getResources().getDisplayMetrics().density;
            root = new LinearLayout(parent.getContext());
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            // Sizes are dp scaled by density: at density 2 the row is at least 120 px high, the
            // mark is 44 px square and the padding is 24 px.
            root.setMinimumHeight((int) (60 * density));
            int pad = (int) (12 * density);
            mark = new ImageView(parent.getContext());
            int markSize = (int) (22 * density);
            if (iconMode) {
                root.setGravity(Gravity.CENTER);
                root.addView(mark, new LinearLayout.LayoutParams(markSize, markSize));
                // The tag must be set before returning, because getView and redraw read the Holder
                // back from it.
                root.setTag(this);
                return;
            }
            root.setPadding(pad, 0, pad, 0);
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 lets the texts take whatever width the state text and mark
            // leave, so long names are cut with an ellipsis.
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(name);
            singer = new TextView(parent.getContext());
            singer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            singer.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            singer.setSingleLine(true);
            singer.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(singer);
            state = new TextView(parent.getContext());
            state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            state.setTextColor(Color.rgb(0xFF, 0x5A, 0x7C));
            root.addView(state);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(markSize, markSize);
            lp.leftMargin = pad;
            root.addView(mark, lp);
            root.setTag(this);
        }
    }
}
