/*
 * Binds each tab title to a TextView inflated from live_gift_tab_item and compares each position
 * with selectedPosition to pick its style. setTitles and setSelectedPosition only store their
 * values without notifying, so the caller must refresh the adapter afterwards for the change to
 * show.
 */
package app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of gift class tabs above the gift panel. The selected tab is drawn bold and white;
 * tapping a tab reports its position to the callback, which then selects it.
 */
public class GiftTabAdapter extends RecyclerView.Adapter<GiftTabAdapter.TabHolder> {

    public interface TabGiftListCallback {
        void onTabSelected(int position);
    }

    /**
     * ARGB with alpha 0x99 over white, so unselected titles draw in white at about 60% opacity
     * (153 of 255).
     */
    private static final int COLOR_NORMAL = 0x99FFFFFF;

    private final Context context;
    private final List<String> titles = new ArrayList<>();
    /**
     * Starts at 0, so the first tab is drawn as selected until told otherwise; a value outside the
     * title range leaves every tab unselected.
     */
    private int selectedPosition;
    private TabGiftListCallback callback;

    public GiftTabAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(TabGiftListCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen; a
     * null argument leaves no tabs.
     */
    public void setTitles(List<String> titles) {
        this.titles.clear();
        if (titles != null) {
            this.titles.addAll(titles);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the layout's root to be a TextView.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.live_gift_tab_item, parent, false);
        TabHolder holder = new TabHolder(view);
        // Set once per holder and reads the position at tap time, so it stays correct after the
        // holder is rebound to another tab.
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION comes up when the item is gone or the data changed before layout. Such
            // taps are dropped, as are taps when no callback is set.
            if (position != RecyclerView.NO_POSITION && callback != null) {
                callback.onTabSelected(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.title.setText(titles.get(position));
        holder.title.setTextColor(selected ? Color.WHITE : COLOR_NORMAL);
        holder.title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TabHolder(@NonNull TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}
