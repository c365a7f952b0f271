package result;

import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Reads a barcode scan's outcome from onActivityResult (zxing's IntentIntegrator).
 */
public final class DialogBuilder {
    private DialogBuilder() {
    }

    /** The scan result, or null when the activity result is not a scan's. */
    public static ResultData parseResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        return result == null ? null : new ResultData(result);
    }
}
