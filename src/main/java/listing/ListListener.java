package listing;

/**
 * Told when a row of a list is tapped, long-pressed or selected, by its position.
 */
public interface ListListener {
    void onItemClick(int pos);

    void onItemLongClick(int pos);

    void onItemSelected(int pos);
}
