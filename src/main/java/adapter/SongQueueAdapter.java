/*
 * Lists the song being sung, if any, followed by the queue that LiveManager holds. getItemCount
 * and onBindViewHolder both read that queue fresh on each call, so a redraw shows its latest
 * contents. The current song is set through setCurrentSong, which also shifts every queue row down
 * by one.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.gift2.FriendInfo;
import app.gift2.SongInfo;
import app.listener.ClickListener;
import app.live.LiveManager;

/**
 * The sing tab's song queue: the song on stage first (when there is one), then the queued songs in
 * order, each with its singer. While editable, a tap reports the row index to the listener.
 */
public class SongQueueAdapter extends RecyclerView.Adapter<SongQueueAdapter.Holder> {

    private final Context context;
    /**
     * When non-null it takes position 0, and queue rows start at position 1.
     */
    private FriendInfo currentSong;
    private final boolean editable;
    private final ClickListener listener;

    public SongQueueAdapter(Context context, RecyclerView recyclerView, FriendInfo currentSong, boolean editable, ClickListener listener) {
        this.context = context;
        this.currentSong = currentSong;
        this.editable = editable;
        this.listener = listener;
    }

    public void setCurrentSong(FriendInfo currentSong) {
        // Does not redraw; the caller notifies the adapter.
        this.currentSong = currentSong;
    }

    private ArrayList<SongInfo> queue() {
        ArrayList<SongInfo> songs = LiveManager.getInstance().getSongList();
        // A null queue from LiveManager counts as empty.
        return songs != null ? songs : new ArrayList<>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(SongRows.newRow(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // For example, with a song on stage, position 0 shows it and position 1 shows queue entry
        // 0 numbered "1.". With none, position 0 is queue entry 0.
        int offset = currentSong != null ? 1 : 0;
        if (position < offset) {
            holder.text.setText(currentSong.getSongName() + "  " + currentSong.getNickname());
        } else {
            SongInfo song = queue().get(position - offset);
            holder.text.setText((position - offset + 1) + ". " + song.getSongName() + "  " + song.getLiveUserName());
        }
        holder.text.setOnClickListener(v -> {
            // The reported index is the adapter position, which counts the current song row, so
            // with a song on stage queue entry 0 is reported as 1.
            int index = holder.getAdapterPosition();
            if (editable && listener != null && index != RecyclerView.NO_POSITION) {
                listener.onIndexSelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (currentSong != null ? 1 : 0) + queue().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
