/*
 * Builds the chat's emoticon panel: a seven-column grid of the emoticon images and a delete button
 * below it. A tap on an emoticon sends its code to the EmotionHelper and reports the running pick
 * count to the ChatActionListener; delete goes to the helper only. showPanel and hidePanel set a
 * height that applyPanelState applies to the view once it exists, so they may be called before or
 * after onCreateView. init supplies the listener and helper; taps before it do nothing beyond the
 * count.
 */
package emotionpanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import chataction.ChatActionListener;
import emotionbind.EmotionHelper;
import emoticon.EmoticonManager;

/**
 * The chat's emoticon panel: a grid of the app's emoticons and a delete key. A tap on an emoticon
 * or on delete goes to the {@link EmotionHelper}, and the chat is told how many emoticons were
 * picked since the panel opened; showPanel and hidePanel open it at the keyboard's height and close
 * it.
 */
public class EmotionFragment extends Fragment {
    private ChatActionListener actionListener;
    private EmotionHelper helper;
    private LinearLayout panel;
    /**
     * 0 means hidden; any positive value is the panel's height in pixels and makes it visible.
     */
    private int panelHeight;
    /**
     * Reset to 0 by each showPanel, so the chat hears the count since the panel last opened.
     */
    private int picked;

    public void init(Activity host, ChatActionListener actionListener, EmotionHelper helper) {
        this.actionListener = actionListener;
        this.helper = helper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        EmoticonManager manager = EmoticonManager.getInstance(context);
        // Sorted because HashMap gives no stable order, and the grid positions must index the same
        // codes on every bind and tap.
        ArrayList<String> codes = new ArrayList<>(manager.emoticonMap.keySet());
        Collections.sort(codes);
        // 32 dp in pixels, used both for each cell and for the bitmap size, so images fill their
        // cells unscaled.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return codes.size();
            }

            @Override
            public Object getItem(int position) {
                return codes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the grid offers one instead of making a new
                // view.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                // loadBitmap caches by file and size, so scrolling back does not decode the asset
                // again.
                Bitmap bitmap = manager.loadBitmap(manager.emoticonMap.get(codes.get(position)), context, size);
                image.setImageBitmap(bitmap);
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (helper != null) helper.select(codes.get(position));
            picked++;
            // The count passed on grows by one per tap: the third pick since showPanel reports 3.
            if (actionListener != null) actionListener.onCountChanged(picked);
        });
        panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button delete = new Button(context);
        delete.setText("\u232B");
        delete.setOnClickListener(v -> {
            if (helper != null) helper.delete();
        });
        panel.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
        // Applies any height set before the view existed; with none set, the panel starts hidden.
        applyPanelState();
        return panel;
    }

    /** Opens the panel at height pixels (the keyboard's height). */
    public void showPanel(int height) {
        panelHeight = height;
        picked = 0;
        applyPanelState();
    }

    public void hidePanel() {
        panelHeight = 0;
        applyPanelState();
    }

    private void applyPanelState() {
        // Before onCreateView there is no view; the height stays in panelHeight and is applied
        // when the view is built.
        if (panel == null) return;
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        if (panelHeight > 0) {
            // The panel has no layout params until it is attached to a parent, so new ones are
            // made here.
            if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
            lp.height = panelHeight;
            panel.setLayoutParams(lp);
        }
        // Closing only hides the panel and leaves its last height in the layout params.
        panel.setVisibility(panelHeight > 0 ? View.VISIBLE : View.GONE);
    }
}
