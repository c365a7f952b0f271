/*
 * Supplies the KeyedEntityStore by returning provideSongDao's result from app.di.DatabaseModule
 * for the given database.
 */
package di;

import app.chat.data.KeyedEntityStore;
import com.app.hero.model.AppDatabase;

public final class KeyedEntityStoreModule {
    private KeyedEntityStoreModule() {
    }

    public static KeyedEntityStore provideKeyedEntityStore(AppDatabase appDatabase) {
        return app.di.DatabaseModule.INSTANCE.provideSongDao(appDatabase);
    }
}
