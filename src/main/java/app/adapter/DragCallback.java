package app.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the photos of an {@link AlbumAdapter} be dragged to a new place while it is in edit mode.
 * The listener is told when a dragged photo is dropped.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    public interface DragListener {
        void onStartDrag(RecyclerView.ViewHolder vh);
    }

    private final AlbumAdapter adapter;
    private DragListener listener;

    public DragCallback(AlbumAdapter adapter) {
        this.adapter = adapter;
    }

    public DragCallback setDragListener(DragListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!adapter.isEditMode()) {
            return 0;
        }
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isEditMode();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        adapter.move(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is off (isItemViewSwipeEnabled), so no swipe reaches here.
    }

    /** The dragged photo was dropped: the listener settles it (AlbumHomeActivity shrinks it back and rebinds). */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (listener != null) {
            listener.onStartDrag(viewHolder);
        }
    }
}
