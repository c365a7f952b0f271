package server;

/** The backend's replacement, part S1, accounts, sign-in and profile. */
final class AccountService {
    private AccountService() {
    }

    static void register() {
    }
}
