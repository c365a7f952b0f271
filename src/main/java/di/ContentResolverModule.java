/*
 * Supplies the ContentResolver of the given context; the class only holds this static method.
 */
package di;

import android.content.ContentResolver;
import android.content.Context;

public final class ContentResolverModule {
    private ContentResolverModule() {
    }

    public static ContentResolver provideContentResolver(Context context) {
        return context.getContentResolver();
    }
}
