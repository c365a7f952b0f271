/*
 * Supplies the AppDatabase that app.di.DatabaseModule's provideDatabase builds for the given
 * context.
 */
package di;

import android.content.Context;

import com.app.hero.model.AppDatabase;

public final class DatabaseModule {
    private DatabaseModule() {
    }

    public static AppDatabase provideAppDatabase(Context context) {
        return app.di.DatabaseModule.INSTANCE.provideDatabase(context);
    }
}
