/*
 * Collects a page of figures for the figure screen: the figures, their themes, which ones are
 * worn, whether more pages follow, and display settings. Several setters write two fields at once.
 * setCurrentImage fills both currentImage and resourceList, setFigureShowSex fills figureShowSex
 * and sex, and addAlreadyPutOnId adds to both id lists. Getters of either name therefore see the
 * value until a single-field setter changes one side.
 */
package figuredata;

import model.FigureInfo;

import java.util.ArrayList;

public class FigureListResult {
    private ArrayList<Integer> dressedIds = new ArrayList<>();
    /**
     * Unlike dressedIds this list is final, and clearDressedIds and setDressedIds leave it alone,
     * so afterwards it can hold ids that dressedIds no longer has.
     */
    private final ArrayList<Integer> alreadyPutOnIds = new ArrayList<>();
    private boolean hasMore;
    private String resourceList;
    private ArrayList<FigureTheme> themes = new ArrayList<>();
    private int themeId;
    private String tip;
    private ArrayList<FigureInfo> figures = new ArrayList<>();
    private int sex;
    private String currentImage;
    private int currentThemeId;
    private int figureShowSex;
    private int showFlag;

    public ArrayList<Integer> getDressedIds() {
        return dressedIds;
    }

    public String getResourceList() {
        return resourceList;
    }

    public ArrayList<FigureTheme> getThemes() {
        return themes;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getTip() {
        return tip;
    }

    public ArrayList<FigureInfo> getFigures() {
        return figures;
    }

    public int getSex() {
        return sex;
    }

    /** Drops the loaded figures and ids once the page no longer shows them. */
    public void release() {
        // Clears in place rather than replacing the lists. Lists already handed out by getFigures,
        // getDressedIds or getAlreadyPutOnIds empty too, as does a list earlier given to
        // setFigures or setDressedIds.
        figures.clear();
        dressedIds.clear();
        alreadyPutOnIds.clear();
    }

    public void clearDressedIds() {
        dressedIds.clear();
    }

    public void addDressedId(int id) {
        dressedIds.add(id);
    }

    /**
     * Replaces the list object, while alreadyPutOnIds keeps its ids; a later release clears the
     * list passed in here.
     */
    public void setDressedIds(ArrayList<Integer> dressedIds) {
        this.dressedIds = dressedIds;
    }

    public void setResourceList(String resourceList) {
        this.resourceList = resourceList;
    }

    public void setThemes(ArrayList<FigureTheme> themes) {
        this.themes = themes;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setFigures(ArrayList<FigureInfo> figures) {
        this.figures = figures;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCurrentImage() {
        return currentImage;
    }

    public int getCurrentThemeId() {
        return currentThemeId;
    }

    /** A figure the user already wears. */
    public void addAlreadyPutOnId(int id) {
        alreadyPutOnIds.add(id);
        // Neither list checks for duplicates: calling addAlreadyPutOnId(7) twice puts 7 twice into
        // each list.
        dressedIds.add(id);
    }

    public ArrayList<Integer> getAlreadyPutOnIds() {
        return alreadyPutOnIds;
    }

    public void addFigure(FigureInfo figure) {
        figures.add(figure);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** The figure resources of the list ("c"): the archive the page downloads and unpacks. */
    public void setCurrentImage(String currentImage) {
        this.currentImage = currentImage;
        // resourceList mirrors the value here, but a later setResourceList changes only
        // resourceList, leaving getCurrentImage with the older string.
        this.resourceList = currentImage;
    }

    public void setCurrentThemeId(int currentThemeId) {
        this.currentThemeId = currentThemeId;
    }

    public void setFigureShowSex(int figureShowSex) {
        this.figureShowSex = figureShowSex;
        // sex follows figureShowSex here; a later setSex changes only sex and getSex returns that.
        this.sex = figureShowSex;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }

    public void addTheme(FigureTheme theme) {
        themes.add(theme);
    }
}
