package server;

/** The backend's replacement, part S2, songs, downloads, recordings and choruses. */
final class SongService {
    private SongService() {
    }

    static void register() {
    }
}
