package server;

/**
 * The backend's replacement, its shared part: the requests that the app's start makes (server
 * config, optimised host lists, the version check, the user agreement, resource config, song lists,
 * pending logs) and the generated media under the backend's picture and sound folders.
 */
final class CoreService {
    private CoreService() {
    }

    static void register() {
    }
}
