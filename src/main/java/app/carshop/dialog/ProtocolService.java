package app.carshop.dialog;

/**
 * Receives the room's ambient sound events: the text to send when background music changes, and
 * the end of an ambient effect.
 */
public interface ProtocolService {
    void sendText(String text);

    void notifyAmbientEnd(int index);
}
