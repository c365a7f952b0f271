package server;

/**
 * The backend's replacement, part S4: leaderboards, a user's space and home page, sign-in, tasks,
 * levels, achievements, star songs, relations, the no-see list and the QR code card.
 */
final class PeopleBoards {
    private PeopleBoards() {
    }

    static void register() {
    }
}
