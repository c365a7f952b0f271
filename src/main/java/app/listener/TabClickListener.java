package app.listener;

/**
 * Told which tab of a song list was chosen. The lists report onTabClick; a screen overrides that
 * or onTabSelected.
 */
public interface TabClickListener {

    default void onTabClick(int index) {
        onTabSelected(index);
    }

    default void onTabSelected(int index) {
    }
}
