package figureadapter;

import figuremodel.FigureItem;

/** Told what the user does in the figure grids: an item tapped, or a figure to convert. */
public interface FigureActionListener {
    void onFigureItemSelected(FigureItem figureItem);

    void convertFigure(int fromId, int figureType);
}
