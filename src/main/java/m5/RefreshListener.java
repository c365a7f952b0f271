package m5;

/** Told when the data it shows should be reloaded. */
public interface RefreshListener {
    void onRefresh();
}
