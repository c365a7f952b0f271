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

    /** The live room's store under the name HostMusicIntent uses (the song note and live data). */
    public RoomDao songNoteLogDao() {
        return roomDao();
    }

    /** The download records under the name HostMusicIntent uses. */
    public KeyedEntityStore singSongDao() {
        return keyedEntityStore();
    }

    /** The host's background music records under the name HostMusicIntent uses. */
    public ChatRecordStore liveDao() {
        return chatRecordStore();
    }
}
