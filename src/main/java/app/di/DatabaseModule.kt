/*
 * Creates the Room database and exposes its stores. The store getters each take an AppDatabase, so
 * provideDatabase runs first and its result is passed to them.
 */
package app.di

import android.content.Context
import androidx.room.Room
import app.chat.data.ChatRecordStore
import app.chat.data.KeyedEntityStore
import app.chat.data.LoginStore
import app.chat.data.RoomDao
import com.app.hero.model.AppDatabase

object DatabaseModule {

    /**
     * A new AppDatabase is built on each call, since nothing here keeps the instance.
     */
    fun provideDatabase(context: Context): AppDatabase {
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "kuro_ktv.db"
        ).build()
    }

    fun provideSongDao(appDatabase: AppDatabase): KeyedEntityStore {
        return appDatabase.keyedEntityStore()
    }

    fun provideUserDao(appDatabase: AppDatabase): ChatRecordStore {
        return appDatabase.chatRecordStore()
    }

    fun provideHistoryDao(appDatabase: AppDatabase): RoomDao {
        return appDatabase.roomDao()
    }

    fun provideDownloadDao(appDatabase: AppDatabase): LoginStore {
        return appDatabase.loginStore()
    }

}
