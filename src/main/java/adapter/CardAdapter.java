package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.CardItem;

/** The figure draw cards on sale: each row names the card (its title text), how many draws and the price. */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.Holder> {

    public interface OnCardClickListener {
        void onCardSelected(CardItem info);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final Context context;
    private ArrayList<CardItem> items = new ArrayList<>();
    private OnCardClickListener listener;

    public CardAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<CardItem> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CardItem item = items.get(position);
        String title = item.getTitle() != 0 ? context.getString(item.getTitle()) : "";
        holder.text.setText(title + "  x" + item.getNum() + "  " + item.getPrice());
        holder.text.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCardSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
