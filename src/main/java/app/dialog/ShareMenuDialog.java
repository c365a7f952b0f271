/*
 * Builds a bottom sheet in code from two lists of IconMenuItem. setItems copies the lists and
 * drops any built dialog; showDialog builds the dialog on first use and reuses it until the items
 * are set again. build stacks one horizontally scrolling icon row for each non-empty list above a
 * cancel row, and iconRow turns each item into a tappable cell of icon and label.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import entity.IconMenuItem;

/**
 * Share sheet sliding up from the bottom: a row of share targets, a row of actions on the shared
 * item and a cancel row. A tap closes the sheet and hands the entry's id to the listener.
 */
public class ShareMenuDialog {

    private final Context context;
    private final ShareMenuListener listener;
    /**
     * The sheet keeps its own copies, so later changes to the caller's lists do not reach it.
     */
    private final List<IconMenuItem> targets = new ArrayList<>();
    private final List<IconMenuItem> actions = new ArrayList<>();
    /**
     * Null means the sheet must be rebuilt from the lists on the next showDialog.
     */
    private Dialog dialog;

    public ShareMenuDialog(Context context, ShareMenuListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<IconMenuItem> shareTargets, List<IconMenuItem> menuItems) {
        targets.clear();
        actions.clear();
        // A null list counts as empty.
        if (shareTargets != null) targets.addAll(shareTargets);
        if (menuItems != null) actions.addAll(menuItems);
        // Dropping the built dialog makes the next showDialog rebuild it with the new entries.
        dialog = null;
    }

    public void showDialog() {
        // A finishing activity cannot take a new window, so showing is skipped; any other kind of
        // context passes this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) dialog = build();
        // The isShowing check keeps a repeated call from showing the same dialog twice.
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private Dialog build() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        // An empty list adds no row, so with both lists empty only the cancel row shows.
        if (!targets.isEmpty()) root.addView(iconRow(targets, density));
        if (!actions.isEmpty()) root.addView(iconRow(actions, density));

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        cancel.setBackgroundColor(Color.WHITE);
        // Cancel only closes the sheet; the listener is not called.
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
        // The 6dp gap above the cancel row lets the grey root show through as a separator.
        lp.topMargin = (int) (6 * density);
        root.addView(cancel, lp);

        Dialog d = new Dialog(context);
        // The title feature must be dropped before setContentView.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.setCanceledOnTouchOutside(true);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom gravity with full width and wrapped height makes the dialog sit as a sheet
            // along the bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private View iconRow(List<IconMenuItem> items, float density) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (12 * density);
        row.setPadding(pad, pad, pad, pad);
        // At density 2.0 each cell is 144px wide with a 100px icon; with 24px padding on each side
        // five entries need 768px and scroll on a narrower screen.
        int icon = (int) (50 * density);
        int cell = (int) (72 * density);
        for (final IconMenuItem item : items) {
            LinearLayout entry = new LinearLayout(context);
            entry.setOrientation(LinearLayout.VERTICAL);
            entry.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(context);
            image.setImageResource(item.getIconRes());
            entry.addView(image, new LinearLayout.LayoutParams(icon, icon));
            TextView label = new TextView(context);
            label.setText(item.getTitle());
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            entry.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The sheet closes before the id is reported, so the listener runs with it already
            // gone.
            entry.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onShareItemSelected(item.getId());
            });
            row.addView(entry, new LinearLayout.LayoutParams(cell, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The row sits in a horizontal scroller so any number of entries fit in one line.
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(row);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This margin is 1 raw pixel, not dp, so the grey root shows as a hairline below each row.
        lp.bottomMargin = 1;
        scroll.setLayoutParams(lp);
        return scroll;
    }
}
