package com.app.hero.model;

import androidx.room.RoomDatabase;

import app.chat.data.ChatRecordStore;
import app.chat.data.KeyedEntityStore;
import app.chat.data.LoginStore;
import app.chat.data.RoomDao;

/**
 * The app's Room database (kuro_ktv.db, built by app.di.DatabaseModule): the download records, the
 * chat records, the live room's users, messages and song queue, and the login records, each
 * reached through its store.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract KeyedEntityStore keyedEntityStore();

    public abstract ChatRecordStore chatRecordStore();

    public abstract RoomDao roomDao();

    public abstract LoginStore loginStore();
}
