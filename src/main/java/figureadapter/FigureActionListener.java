package figureadapter;

import figuremodel.FigureItem;

/** Told what the user does in the figure grids: an item tapped, a figure to convert or to wear. */
public interface FigureActionListener {
    void onFigureItemSelected(FigureItem figureItem);

    void convertFigure(int fromId, int figureType);

    void dressFigure(int fromId, int figureType);
}
