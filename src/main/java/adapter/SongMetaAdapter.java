package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.gift2.SongMeta;
import app.listener.ClickListener;

/**
 * The live room's private-chat tab: one row per conversation (SongMeta: the other user's name in
 * artist, unread count in count); a tap reports the row index, which opens that chat.
 */
public class SongMetaAdapter extends RecyclerView.Adapter<SongMetaAdapter.Holder> {

    private final Context context;
    private final ClickListener listener;
    private ArrayList<SongMeta> items = new ArrayList<>();

    public SongMetaAdapter(Context context, ArrayList<SongMeta> items, ClickListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items);
    }

    public void setItems(ArrayList<SongMeta> items) {
        this.items = items != null ? items : new ArrayList<>();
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
                listener.onIndexSelected(index);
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
