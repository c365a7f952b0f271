/*
 * Binds TagInfo quick messages into single-line white TextViews in a RecyclerView. getItemCount
 * adds one trailing slot when the adapter's level equals LiveManager's quickMessageGroupId.
 * onBindViewHolder recognises that slot because its position equals the message count. setData
 * changes the level and the list without notifying, so the caller refreshes the RecyclerView
 * afterwards.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.gift2.TagInfo;
import app.live.LiveManager;
import com.app.hero.ui.R;

/**
 * The quick messages of one level: one row per message text; a tap hands the message to the
 * listener, which sends it. The user's own group (LiveManager.quickMessageGroupId) ends in a row
 * that asks the listener to add a message.
 */
public class GuestAdapter extends RecyclerView.Adapter<GuestAdapter.Holder> {

    public interface OnQuickMessageClickListener {
        void onQuickMessageClick(TagInfo message);

        void openQuickMessages();
    }

    private final Context context;
    private final OnQuickMessageClickListener listener;
    private int level;
    /**
     * May be null; sizeOf counts that as zero messages.
     */
    private List<TagInfo> messages;

    public GuestAdapter(Context context, int level, List<TagInfo> messages, OnQuickMessageClickListener listener) {
        this.context = context;
        this.level = level;
        this.messages = messages;
        this.listener = listener;
    }

    public void setData(int level, List<TagInfo> messages) {
        this.level = level;
        this.messages = messages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        // Vertical padding is half the horizontal: 8 dp at the sides, 4 dp at top and bottom.
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setTextColor(Color.WHITE);
        text.setSingleLine(true);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Example: three messages in the user's own group give four items, and position 3 is the
        // add row. In any other group the count stays 3, so this branch is never reached.
        if (position == sizeOf(messages)) {
            holder.text.setText(R.string.live_room_add_quick_message);
            // The listener is set on every bind, because a recycled holder may have shown a
            // message before.
            holder.text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.openQuickMessages();
                }
            });
            return;
        }
        final TagInfo message = messages.get(position);
        holder.text.setText(message.getName());
        holder.text.setOnClickListener(v -> {
            if (listener != null) {
                listener.onQuickMessageClick(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The group id is read from LiveManager on every call, so the add row follows its current
        // value.
        return sizeOf(messages) + (level == LiveManager.getInstance().quickMessageGroupId ? 1 : 0);
    }

    private static int sizeOf(List<TagInfo> messages) {
        return messages == null ? 0 : messages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
