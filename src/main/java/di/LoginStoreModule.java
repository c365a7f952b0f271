/*
 * Supplies the LoginStore by returning provideDownloadDao's result from app.di.DatabaseModule for
 * the given database.
 */
package di;

import app.chat.data.LoginStore;
import com.app.hero.model.AppDatabase;

public final class LoginStoreModule {
    private LoginStoreModule() {
    }

    public static LoginStore provideLoginStore(AppDatabase appDatabase) {
        return app.di.DatabaseModule.INSTANCE.provideDownloadDao(appDatabase);
    }
}
