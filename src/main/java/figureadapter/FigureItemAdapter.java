/*
 * Fills the figure item grid from two lists that the adapter owns, the items and the selected ids,
 * both replaced by setData. getView binds an item into a Cell that is built once for each row view
 * and found again through that view's tag. Clicks reach the listener until release clears it,
 * along with the lists and the stored context.
 */
package figureadapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import figuremodel.FigureItem;

/**
 * Grid cells of the figure items: picture, name and piece cost, the items being worn marked. A
 * tap hands the item to the {@link FigureActionListener}.
 */
public class FigureItemAdapter extends BaseAdapter {

    private Context context;
    private FigureActionListener listener;
    private final List<FigureItem> items = new ArrayList<>();
    private final List<Integer> selectedIds = new ArrayList<>();

    public FigureItemAdapter(Context context, FigureActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The screen pages on with {@code cursor} itself; the grid shows the items it is given. */
    public void setData(List<Integer> selectedIds, List<FigureItem> items, String cursor) {
        // Clears each list and then copies into it, so the caller may change its own lists
        // afterwards; a null list leaves its side empty.
        this.selectedIds.clear();
        if (selectedIds != null) this.selectedIds.addAll(selectedIds);
        this.items.clear();
        if (items != null) this.items.addAll(items);
    }

    /** Lets go of the screen and empties the grid. */
    public void release() {
        items.clear();
        selectedIds.clear();
        listener = null;
        context = null;
        // After this the grid redraws empty, and a click on a cell still on screen finds the
        // listener null and does nothing.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FigureItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row view is bound in place through its Cell, so only rows shown for the first
        // time build new views.
        Cell cell = convertView != null ? (Cell) convertView.getTag() : new Cell(parent);
        final FigureItem item = items.get(position);
        // The name falls back to the title when it is null or empty; an item named "" shows its
        // title instead.
        cell.name.setText(!TextUtils.isEmpty(item.getName()) ? item.getName() : item.getTitle());
        cell.cost.setText(item.getPieceCost());
        // Visibility is set both ways because a reused cell may still be hidden from an earlier
        // item that had no cost.
        cell.cost.setVisibility(TextUtils.isEmpty(item.getPieceCost()) ? View.GONE : View.VISIBLE);
        Glide.with(cell.picture).load(item.getImageUrl()).into(cell.picture);
        cell.root.setSelected(isWorn(item));
        cell.root.setBackgroundColor(isWorn(item) ? Color.rgb(0xFF, 0xE4, 0xEC) : Color.TRANSPARENT);
        // The click listener is set again on each bind, so a reused cell reports the item it now
        // shows; the null check covers taps after release.
        cell.root.setOnClickListener(v -> {
            if (listener != null) listener.onFigureItemSelected(item);
        });
        return cell.root;
    }

    /**
     * A NumberFormatException while reading the id counts the item as not worn, so the row still
     * binds.
     */
    private boolean isWorn(FigureItem item) {
        try {
            return selectedIds.contains(item.getId());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static final class Cell {
        final LinearLayout root;
        final ImageView picture;
        final TextView name;
        final TextView cost;

        Cell(ViewGroup parent) {
            Context c = parent.getContext();
            float density = c.getResources().getDisplayMetrics().density;
            root = new LinearLayout(c);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            // At density 2.0 the 8 dp padding is 16 pixels and the 120 dp picture is 240 pixels
            // high.
            int pad = (int) (8 * density);
            root.setPadding(pad, pad, pad, pad);
            picture = new ImageView(c);
            picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (120 * density)));
            name = new TextView(c);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            root.addView(name);
            cost = new TextView(c);
            cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cost.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            root.addView(cost);
            // Tagging the root with its Cell is what lets getView find these views again when the
            // row is recycled.
            root.setTag(this);
        }
    }
}
