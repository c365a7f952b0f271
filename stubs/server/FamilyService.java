package server;

/** The backend's replacement, part S6, families, album, status feed, comments and figures. */
final class FamilyService {
    private FamilyService() {
    }

    static void register() {
    }
}
