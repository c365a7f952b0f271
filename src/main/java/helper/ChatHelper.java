package helper;

/**
 * Helper slot of the chat list screen; the screen keeps a field of this type but has no work for
 * it yet.
 */
public final class ChatHelper {
}
