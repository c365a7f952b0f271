/*
 * Builds its rows only when shown. The setters store the options and the current sort, show
 * rebuilds one text row per option, and showAt does that and then drops the popup below an anchor.
 * A row tap dismisses the popup before it reports the option's name, so the listener hears
 * onPopupDismiss first and onSortChanged after it.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import model.TuningItem;

/** Drop-down list of sort orders; a tap reports the option's name and closes the list. */
public class SortDialog extends PopupWindow {

    public interface ItemSelectListener {
        void onSortChanged(String sort);

        void onPopupDismiss();
    }

    private final Context context;
    private final ItemSelectListener listener;
    private final LinearLayout content;
    private final List<TuningItem> options = new ArrayList<>();
    /**
     * Compared with each option's name to pick the highlighted row; while it is null no row is
     * highlighted.
     */
    private String currentSort;

    public SortDialog(Context context, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with outside touches on, the popup is dismissed by a touch outside it or
        // by the back key, and either one also fires the dismiss listener.
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(() -> {
            if (this.listener != null) {
                this.listener.onPopupDismiss();
            }
        });
    }

    public void setSortOptions(List<TuningItem> items) {
        options.clear();
        // The items are copied into options, and null leaves no options, so show then builds an
        // empty popup.
        if (items != null) {
            options.addAll(items);
        }
    }

    public void setCurrentSort(String sort) {
        currentSort = sort;
    }

    /** Builds the rows for the options and the current order set so far. */
    public void show() {
        // Clearing first keeps repeated shows from stacking duplicate rows.
        content.removeAllViews();
        // Paddings are in display pixels: at density 2.0, 16 dp gives 32 and 10 dp gives 20.
        int padH = dp(16);
        int padV = dp(10);
        for (TuningItem item : options) {
            final String name = item.getName();
            TextView row = new TextView(context);
            row.setText(name);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padH, padV, padH, padV);
            row.setTextColor(name != null && name.equals(currentSort) ? Color.parseColor("#FF5A7C") : Color.DKGRAY);
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onSortChanged(name);
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Opens the list under the anchor. */
    public void showAt(View anchor) {
        show();
        showAsDropDown(anchor);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
