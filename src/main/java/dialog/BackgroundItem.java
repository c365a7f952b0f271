/*
 * Wraps SortDialog so the page's own SelectListener receives the chosen sort name and the
 * dismissal, and renames the parent's setters to the page's terms.
 */
package dialog;

import android.content.Context;
import android.view.View;

import java.util.List;

import model.TuningItem;

/** The sort drop-down of the downloaded-songs page: a {@link SortDialog} under this page's names. */
public class BackgroundItem extends SortDialog {

    public interface SelectListener {
        void onSortSelected(String tag);

        void onSortDismiss();
    }

    public BackgroundItem(Context context, final SelectListener listener) {
        super(context, new ItemSelectListener() {
            @Override
            public void onSortChanged(String sort) {
                listener.onSortSelected(sort);
            }

            @Override
            public void onPopupDismiss() {
                listener.onSortDismiss();
            }
        });
    }

    public void setItems(List<TuningItem> items) {
        setSortOptions(items);
    }

    public void setSelectedItem(String sort) {
        setCurrentSort(sort);
    }

    /**
     * Opens the list at once and builds its rows from the items and selection set so far, so call
     * setItems and setSelectedItem before this.
     */
    public void setAnchorView(View anchor) {
        showAt(anchor);
    }
}
