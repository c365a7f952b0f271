package home;

/** What the home screen's bottom bar reports to its host. */
public interface HomeCallback {
    /** A bottom tab of another type was chosen. */
    void onTypeChanged(int newType);

    /** The bar was tapped where no tab answers. */
    void onEmptyCallback();
}
