package app.payment;

/**
 * Receives the song id ("-1" for kind 2) when a polled order reports paid.
 */
public interface SongPayListener {

	void onSongPaid(String songId);
}
