/*
 * Builds the plain text row: a TextView with 10dp padding on every side, black text, full parent
 * width and content height, with RecyclerView layout params so it can serve directly as a
 * RecyclerView item.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** The one-line text row the live room's song lists use. */
final class SongRows {
    private SongRows() {
    }

    static TextView newRow(Context context) {
        TextView text = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(Color.BLACK);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }
}
