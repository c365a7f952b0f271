/*
 * Supplies the RoomDao by returning provideHistoryDao's result from app.di.DatabaseModule for the
 * given database.
 */
package di;

import app.chat.data.RoomDao;
import com.app.hero.model.AppDatabase;

public final class RoomDaoModule {
    private RoomDaoModule() {
    }

    public static RoomDao provideRoomDao(AppDatabase appDatabase) {
        return app.di.DatabaseModule.INSTANCE.provideHistoryDao(appDatabase);
    }
}
