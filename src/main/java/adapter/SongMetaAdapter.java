package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.gift2.SongMeta;
import app.listener.ClickListener;

/**
 * The live room's private-chat tab: one row per conversation (SongMeta: the other user's name in
 * artist, unread count in count); a tap reports the row index through onPageSelected, which opens that chat.
 */
public class SongMetaAdapter extends RecyclerView.Adapter<SongMetaAdapter.Holder> {

    private final Context context;
    private final ClickListener listener;
    private ArrayList<SongMeta> items = new ArrayList<>();

    /** The list gets a vertical LinearLayoutManager when it has no layout manager yet. */
    public SongMetaAdapter(Context context, RecyclerView list, ArrayList<SongMeta> items, ClickListener listener) {
        this.context = context;
        this.listener = listener;
        if (list != null && list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(context));
        }
        setItems(items);
    }

    public void setItems(ArrayList<SongMeta> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    /** The row at position, or null past the end. */
    public SongMeta getItemOrNull(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.BLACK);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SongMeta item = items.get(position);
        String unread = item.getCount() > 0 ? "  (" + item.getCount() + ")" : "";
        holder.text.setText(item.getArtist() + unread);
        holder.text.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onPageSelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
