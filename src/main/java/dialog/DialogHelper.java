package dialog;

/**
 * Dialog slot of the test screen; the screen keeps a field of this type but has no work for it yet.
 */
public final class DialogHelper {
}
