package server;

/** The backend's replacement, part S4, people, private chat, messages and leaderboards. */
final class PeopleService {
    private PeopleService() {
    }

    static void register() {
    }
}
