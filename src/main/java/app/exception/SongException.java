package app.exception;

/**
 * Thrown when a song cannot be prepared or played.
 */
public class SongException extends Exception {

    public SongException() {
        super();
    }

    public SongException(String message) {
        super(message);
    }
}
