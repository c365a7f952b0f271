/*
 * Sets each child's offsets from its adapter position and the layout manager's kind and
 * orientation. Grids share the cross-axis gap out by span index so every cell gives up the same
 * width, and lead each row after the first with the full gap; other managers lead each item past
 * position 0 with it.
 */
package widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts {@code space} pixels between neighbouring items: between rows and columns of a grid, between
 * items along a linear list, never before the first one or after the last.
 */
public class LmItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public LmItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With no adapter position, no offsets are set here.
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so this test must come first or grids
        // would take the linear branch.
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int column = lp.getSpanIndex();
            int row = grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            // Space 12 over 3 spans: columns 0, 1, 2 get 0, 4, 8 before and 8, 4, 0 after, so each
            // cell gives up 8 and each seam between cells totals 12.
            int across = column * space / spanCount;
            int after = space - (column + lp.getSpanSize()) * space / spanCount;
            if (grid.getOrientation() == RecyclerView.VERTICAL) {
                outRect.left = across;
                outRect.right = after;
                if (row > 0) outRect.top = space;
            } else {
                outRect.top = across;
                outRect.bottom = after;
                if (row > 0) outRect.left = space;
            }
        } else if (lm instanceof LinearLayoutManager) {
            if (position == 0) return;
            if (((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL) {
                outRect.top = space;
            } else {
                outRect.left = space;
            }
        } else if (position > 0) {
            outRect.top = space;
        }
    }
}
