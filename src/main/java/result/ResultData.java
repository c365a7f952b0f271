package result;

import com.google.zxing.integration.android.IntentResult;

/**
 * A barcode scan's outcome (zxing's IntentResult).
 */
public final class ResultData {
    private final IntentResult result;

    ResultData(IntentResult result) {
        this.result = result;
    }

    /** The scanned text, or null when the scan was cancelled. */
    public String getResultString() {
        return result.getContents();
    }
}
