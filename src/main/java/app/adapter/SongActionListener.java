package app.adapter;

/** Told that the action button of the song row at this position was tapped. */
public interface SongActionListener {
    void onFavoriteAction(int position);
}
