package app.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * AppUtilsKt's emptiness test and main-thread runner under the name MessageHelper uses.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static <T> boolean isEmptyValue(T input) {
        return AppUtilsKt.isEmptyValue(input);
    }

    public static void runOnMain(Function0<Unit> block) {
        AppUtilsKt.runOnMain(block);
    }
}
