/*
 * Shows one figure large and lets the prev/next buttons walk through the list it came from.
 * onCreate reads the figure, the list and the worn ids from the intent. It falls back to a
 * one-figure list when the list is missing and sets index to the given figure's place. showFigure
 * draws whatever index points at and enables each arrow only when there is a figure in that
 * direction. step is the only method that moves index, and it never leaves the list's range.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import model.FigureInfo;

/**
 * One figure of a theme shown large, with its intro and whether the user wears it; the arrows
 * step through the theme's other figures.
 */
public class MyFigureShowItemActivity extends SwipeBackActivity {

    private static final String EXTRA_THEME_ID = "themeId";
    private static final String EXTRA_FIGURE = "figure";
    private static final String EXTRA_FIGURES = "figures";
    private static final String EXTRA_DRESSED_IDS = "dressedIds";

    private ArrayList<FigureInfo> figures;
    /**
     * Ids of the figures the user wears; when null, no figure is shown as worn.
     */
    private ArrayList<Integer> dressedIds;
    /**
     * Position in figures of the figure on screen; step keeps it within 0 to size - 1.
     */
    private int index;

    /**
     * The figure and both lists travel as extras and are read back with getSerializableExtra, so
     * FigureInfo has to be Serializable.
     */
    public static void launch(Activity activity, int themeId, FigureInfo figure, ArrayList<FigureInfo> figures,
                              ArrayList<Integer> dressedIds) {
        Intent intent = new Intent(activity, MyFigureShowItemActivity.class);
        intent.putExtra(EXTRA_THEME_ID, themeId);
        intent.putExtra(EXTRA_FIGURE, figure);
        intent.putExtra(EXTRA_FIGURES, figures);
        intent.putExtra(EXTRA_DRESSED_IDS, dressedIds);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_figure_show_item_layout);
        Intent intent = getIntent();
        FigureInfo figure = (FigureInfo) intent.getSerializableExtra(EXTRA_FIGURE);
        figures = (ArrayList<FigureInfo>) intent.getSerializableExtra(EXTRA_FIGURES);
        dressedIds = (ArrayList<Integer>) intent.getSerializableExtra(EXTRA_DRESSED_IDS);
        // A missing or empty list becomes a list holding just the given figure. If that figure is
        // null too, the list stays empty and showFigure closes the screen.
        if (figures == null || figures.isEmpty()) {
            figures = new ArrayList<>();
            if (figure != null) {
                figures.add(figure);
            }
        }
        index = 0;
        if (figure != null) {
            for (int i = 0; i < figures.size(); i++) {
                // Figures are matched by id. If none matches, index stays 0 and the first figure
                // is shown.
                if (figures.get(i).getId() == figure.getId()) {
                    index = i;
                    break;
                }
            }
        }
        findViewById(R.id.btnFigurePrev).setOnClickListener(v -> step(-1));
        findViewById(R.id.btnFigureNext).setOnClickListener(v -> step(1));
        showFigure();
    }

    private void step(int delta) {
        int next = index + delta;
        // Moves past either end are ignored; at index 0, step(-1) gives -1 and nothing changes.
        if (next >= 0 && next < figures.size()) {
            index = next;
            showFigure();
        }
    }

    private void showFigure() {
        // Guards the get below: with nothing to show, the activity finishes.
        if (figures.isEmpty()) {
            finish();
            return;
        }
        FigureInfo figure = figures.get(index);
        ((TextView) findViewById(R.id.tvFigureName)).setText(figure.getName() != null ? figure.getName() : figure.getTitle());
        ((TextView) findViewById(R.id.tvFigureIntro)).setText(figure.getIntro());
        // Falls back to the plain image when the figure has no detail image.
        String imageUrl = figure.getDetailImageUrl() != null ? figure.getDetailImageUrl() : figure.getImageUrl();
        ImageView imageView = (ImageView) findViewById(R.id.ivFigureDetail);
        Glide.with(imageView).load(imageUrl).into(imageView);
        // A figure counts as worn when its id is in dressedIds; otherwise the worn label is
        // hidden.
        boolean dressed = dressedIds != null && dressedIds.contains(figure.getId());
        findViewById(R.id.tvFigureDressed).setVisibility(dressed ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tvFigureDressed)).setText(R.string.dressed_figure);
        // With 3 figures at index 2, prev is enabled and next is disabled because 2 < 2 is false.
        findViewById(R.id.btnFigurePrev).setEnabled(index > 0);
        findViewById(R.id.btnFigureNext).setEnabled(index < figures.size() - 1);
    }
}
