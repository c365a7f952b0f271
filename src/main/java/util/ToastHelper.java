package util;

import app.util.MessageHelper;

/**
 * MessageHelper's toasts under the name these screens import, with their success/error names.
 */
public class ToastHelper extends MessageHelper {

    public static void showSuccess(String message) {
        showSuccessToast(message);
    }

    public static void showError(String message) {
        showFailToast(message);
    }
}
