/*
 * Builds a bottom-anchored dialog from a list of menu items on the first show and reuses it until
 * the items are replaced. setItems copies the items and drops the built dialog, show builds it
 * lazily, and each row's click handler dismisses the dialog before reporting the item's id; the
 * cancel row reports onCancel instead. The listener field is read when a row is tapped, so a
 * listener set after the dialog was built still receives the result.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import menu.MenuItem;

/**
 * Menu that slides up from the bottom with one row per item and a cancel row. A tap on a row
 * closes the menu and hands the item's id to the listener.
 */
public class ActionMenu {

    private final Context context;
    private ItemSelectListener listener;
    /**
     * Holds its own list of the items, so later changes to the caller's list do not reach the menu
     * until setItems is called again.
     */
    private final List<MenuItem> items = new ArrayList<>();
    private Dialog dialog;

    public ActionMenu(Context context) {
        this(context, null);
    }

    public ActionMenu(Context context, ItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<? extends MenuItem> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        // Dropping the built dialog makes the next show rebuild the rows from the new items.
        dialog = null;
    }

    public void setMenuItems(List<MenuItem> items) {
        setItems(items);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * All four listener setters assign the same field; whichever was called last wins.
     */
    public void setOnItemClickListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Gives up silently for a finishing activity; a context that is not an activity always
        // passes this check.
        if (context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) dialog = build();
        if (!dialog.isShowing()) dialog.show();
    }

    public void showMenu() {
        show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private Dialog build() {
        float density = context.getResources().getDisplayMetrics().density;
        // Rows are 50 density-independent pixels tall; at density 2.0 that is 100 px.
        int rowHeight = (int) (50 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final MenuItem item : items) {
            TextView row = row(item.title, rowHeight);
            // A positive textSize overrides the 16sp default set in row, zero or less keeps it,
            // and checked items get a highlight text color.
            if (item.textSize > 0) row.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            if (item.checked) row.setTextColor(Color.rgb(0xFF, 0x4F, 0x7B));
            row.setOnClickListener(v -> {
                // The menu is already closing when the listener runs with the item's id.
                dismiss();
                if (listener != null) listener.onItemSelected(item.id);
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            // The 1 px gap below each row lets the gray root background show through as a divider
            // line.
            lp.bottomMargin = 1;
            list.addView(row, lp);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = row("取消", rowHeight);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel();
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        // The cancel row is set apart by a 6dp gap; closing by an outside touch or back does not
        // call onCancel, only a tap on this row does.
        lp.topMargin = (int) (6 * density);
        root.addView(cancel, lp);

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.setCanceledOnTouchOutside(true);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Transparent window background, bottom gravity and full width make the panel span the
            // bottom edge of the screen.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    /**
     * Shared styling for item rows and the cancel row: centered 16sp dark text on white.
     */
    private TextView row(String text, int height) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight(height);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        row.setBackgroundColor(Color.WHITE);
        row.setVisibility(View.VISIBLE);
        return row;
    }
}
