package server;

/** The backend's replacement, part S5, pay, VIP, purchase records and logs (a billing stand-in: nothing is ever paid). */
final class PayService {
    private PayService() {
    }

    static void register() {
    }
}
