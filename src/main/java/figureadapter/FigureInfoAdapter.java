/*
 * Fills the whole-figure grid from two lists that the adapter owns, the figures and the ids being
 * worn, both replaced by setData. getView builds each cell and marks it when its figure's id is
 * among the worn ids. release empties both lists and drops the screen references.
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

import model.FigureInfo;

/**
 * Grid cells of the whole figures: picture, title and piece cost, the ones being worn marked. The
 * screen opens a figure by the grid's item click (getItem).
 */
public class FigureInfoAdapter extends BaseAdapter {

    private Context context;
    private FigureActionListener listener;
    private final List<FigureInfo> items = new ArrayList<>();
    private final List<Integer> dressedIds = new ArrayList<>();

    public FigureInfoAdapter(Context context, FigureActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears each list and then copies into it, so later changes to the caller's lists don't reach
     * the grid; a null list leaves its side empty.
     */
    public void setData(List<Integer> dressedIds, List<FigureInfo> items) {
        this.dressedIds.clear();
        if (dressedIds != null) this.dressedIds.addAll(dressedIds);
        this.items.clear();
        if (items != null) this.items.addAll(items);
    }

    /** Lets go of the screen and empties the grid. */
    public void release() {
        items.clear();
        dressedIds.clear();
        listener = null;
        context = null;
        // Notifying after the lists are cleared makes the grid redraw with a count of 0, so no
        // cell is asked for a figure that is gone.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FigureInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sizes come from the parent's context, not the stored one, which release sets to null.
        Context c = parent.getContext();
        float density = c.getResources().getDisplayMetrics().density;
        FigureInfo figure = items.get(position);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding of 8 dp and a picture 120 dp high, in pixels: at density 3.0 these are 24 and
        // 360.
        int pad = (int) (8 * density);
        root.setPadding(pad, pad, pad, pad);
        ImageView picture = new ImageView(c);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (120 * density)));
        Glide.with(picture).load(figure.getImageUrl()).into(picture);
        TextView title = new TextView(c);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(figure.getTitle());
        root.addView(title);
        // The cost line is added only when the figure has a non-empty cost, so cells without a
        // cost have one line fewer.
        if (!TextUtils.isEmpty(figure.getPieceCost())) {
            TextView cost = new TextView(c);
            cost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cost.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            cost.setText(figure.getPieceCost());
            root.addView(cost);
        }
        // Worn means the figure's id equals one of the worn ids; a worn cell is marked selected
        // and gets the worn background color, and every other cell gets a transparent background.
        boolean worn = dressedIds.contains(figure.getId());
        root.setSelected(worn);
        root.setBackgroundColor(worn ? Color.rgb(0xFF, 0xE4, 0xEC) : Color.TRANSPARENT);
        return root;
    }
}
