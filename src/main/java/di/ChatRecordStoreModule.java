/*
 * Supplies the ChatRecordStore by returning provideUserDao's result from app.di.DatabaseModule for
 * the given database.
 */
package di;

import app.chat.data.ChatRecordStore;
import com.app.hero.model.AppDatabase;

public final class ChatRecordStoreModule {
    private ChatRecordStoreModule() {
    }

    public static ChatRecordStore provideChatRecordStore(AppDatabase appDatabase) {
        return app.di.DatabaseModule.INSTANCE.provideUserDao(appDatabase);
    }
}
