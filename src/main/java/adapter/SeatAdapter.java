/*
 * Binds a list of TagInfo to a row of centred text tabs. A tab whose level equals the stored
 * selected level is drawn white, and the rest are drawn gray. Tapping a tab hands that TagInfo to
 * the listener; the screen then chooses the level and redraws.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.gift2.TagInfo;

/**
 * The type tabs of the live room's quick messages: one tab per level, the selected level
 * highlighted; a tap reports the tab's tag to the listener.
 */
public class SeatAdapter extends RecyclerView.Adapter<SeatAdapter.Holder> {

    public interface OnTagClickListener {
        void onQuickTagClick(TagInfo tag);
    }

    private final Context context;
    private final List<TagInfo> tags;
    private final OnTagClickListener listener;
    /**
     * Defaults to 0, so any tag with level 0 is highlighted until setSelected is called.
     */
    private int selectedLevel;

    public SeatAdapter(Context context, List<TagInfo> tags, OnTagClickListener listener) {
        this.context = context;
        this.tags = tags;
        this.listener = listener;
    }

    /**
     * Only stores the level. Tabs are recolored when next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelected(int level) {
        selectedLevel = level;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // 8dp on the sides and half that top and bottom; at density 3.0 this is 24px and 12px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setGravity(Gravity.CENTER);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final TagInfo tag = tags.get(position);
        holder.text.setText(tag.getTag());
        holder.text.setTextColor(tag.getLevel() == selectedLevel ? Color.WHITE : Color.GRAY);
        // Captures the tag of this bind, so a recycled holder reports its current tag.
        holder.text.setOnClickListener(v -> {
            if (listener != null) {
                listener.onQuickTagClick(tag);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tags == null ? 0 : tags.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
