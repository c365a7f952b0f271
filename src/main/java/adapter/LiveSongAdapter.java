/*
 * Binds RequestedSong entries into text rows made by SongRows.newRow, each showing the song name
 * and the requester's name separated by two spaces. A tap reports the row's current adapter
 * position to the ClickListener.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.listener.ClickListener;
import model.RequestedSong;

/**
 * The requested-songs tab of the live room: each requested song with who asked for it; a tap reports
 * the row index to the listener.
 */
public class LiveSongAdapter extends RecyclerView.Adapter<LiveSongAdapter.Holder> {

    private final Context context;
    private ArrayList<RequestedSong> songs;
    private final ClickListener listener;

    public LiveSongAdapter(Context context, RecyclerView recyclerView, ArrayList<RequestedSong> songs, ClickListener listener) {
        this.context = context;
        // Null becomes an empty list; any other list is kept as passed.
        this.songs = songs != null ? songs : new ArrayList<>();
        this.listener = listener;
    }

    public void setItems(ArrayList<RequestedSong> songs) {
        // Swaps the list without notifying, so the RecyclerView shows it only after a notify call.
        this.songs = songs != null ? songs : new ArrayList<>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // SongRows.newRow supplies the TextView that the holder binds.
        return new Holder(SongRows.newRow(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RequestedSong song = songs.get(position);
        holder.text.setText(song.getSongName() + "  " + song.getUserName());
        holder.text.setOnClickListener(v -> {
            // The position is read at tap time, and NO_POSITION during removal makes the tap do
            // nothing.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onIndexSelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
