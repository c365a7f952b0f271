package adapter;

/** Row buttons of the works and album lists, by the row's position. */
public interface ProductionListener {
    /** The row's share button (the record's or album's share menu). */
    void onShareRequested(int pos);

    /** The edit button of a work row (song name, lyrics). */
    void onEditRecord(int pos);
}
