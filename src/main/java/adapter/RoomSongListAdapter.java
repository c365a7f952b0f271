package adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import app.api.ProfileData;
import app.listener.ClickListener;

/**
 * The room's song list tab: the singers' profiles of the room owner's list, one row each (name and
 * signature). A tap shows that profile through the song info listener; while editable a tap also
 * reports the row index to the listener. Pulling up at the end stops at once when nothing more is
 * loaded.
 */
public class RoomSongListAdapter extends RecyclerView.Adapter<RoomSongListAdapter.Holder> {

    public interface SongInfoListener {
        void onSongInfo(ProfileData profile);
    }

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private final String ownerId;
    private ClickListener listener;
    private SongInfoListener songInfoListener;
    private final List<ProfileData> profiles = new ArrayList<>();
    private boolean editable;

    public RoomSongListAdapter(SwipeToLoadLayout swipeLayout, RecyclerView recyclerView, String ownerId, ClickListener listener) {
        this.swipeLayout = swipeLayout;
        this.recyclerView = recyclerView;
        this.ownerId = ownerId;
        this.listener = listener;
        if (swipeLayout != null) {
            swipeLayout.setOnLoadMoreListener(() -> swipeLayout.setLoadingMore(false));
        }
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setSongInfoListener(SongInfoListener songInfoListener) {
        this.songInfoListener = songInfoListener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setItems(List<ProfileData> items) {
        profiles.clear();
        if (items != null) {
            profiles.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Drops the rows and listeners; the tab makes a new adapter when shown again. */
    public void release() {
        profiles.clear();
        listener = null;
        songInfoListener = null;
        if (recyclerView != null && recyclerView.getAdapter() == this) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        swipeLayout = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(SongRows.newRow(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ProfileData profile = profiles.get(position);
        holder.text.setText(profile.name + (profile.signature != null ? "  " + profile.signature : ""));
        holder.text.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            if (songInfoListener != null) {
                songInfoListener.onSongInfo(profiles.get(index));
            }
            if (editable && listener != null) {
                listener.onIndexSelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
