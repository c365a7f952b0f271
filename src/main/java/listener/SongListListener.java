package listener;

/** What a song list's rows ask of the list: sing, share, download and its state, by row position. */
public interface SongListListener {
    /** The row was tapped: sing its song (downloading it first if needed). */
    void onItemClick(int position);

    void shareSong(int position);

    /** Downloads the row's song. */
    void startDownload(int position);

    /** Downloads the row's song again after it stopped. */
    void startDownloadSong(int position);

    /** Stops the row's download and shows its state again. */
    void cancelDownload(int position);

    /** Reads the row's download state again. */
    void refreshDownloadState(int position);
}
