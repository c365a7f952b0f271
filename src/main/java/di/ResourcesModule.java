/*
 * Supplies the Resources of the given context through a single static method.
 */
package di;

import android.content.Context;
import android.content.res.Resources;

public final class ResourcesModule {
    private ResourcesModule() {
    }

    public static Resources provideResources(Context context) {
        return context.getResources();
    }
}
