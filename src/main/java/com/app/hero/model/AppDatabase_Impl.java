/*
 * Builds the SQLite side of AppDatabase: on first open it runs one create statement per table, and
 * it hands out one lazily made instance of each store. TABLES and CREATE_TABLES list the same
 * thirteen tables in the same order. TABLES drives dropping, clearing and the invalidation
 * tracker, so a table added to one list must be added to the other. Room calls createOpenHelper
 * and createInvalidationTracker while building the database, and onOpen then wires the open file
 * into the tracker before user callbacks run.
 */
package com.app.hero.model;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.chat.data.ChatRecordStore;
import app.chat.data.KeyedEntityStore;
import app.chat.data.LoginStore;
import app.chat.data.RoomDao;

/**
 * AppDatabase as Room builds it: the schema of kuro_ktv.db (one table per record the stores keep)
 * and the stores over it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {

  // Kept as its own constant and placed in CREATE_TABLES by reference; its primary key on userId
  // allows one row per user.
  static final String CREATE_QUEUE_USER = "CREATE TABLE IF NOT EXISTS `queue_user` (`userId` INTEGER NOT NULL, `version` INTEGER NOT NULL, `vehicle` INTEGER NOT NULL, PRIMARY KEY(`userId`))";

  // Each name must match a table in CREATE_TABLES exactly, since the drop and delete loops splice
  // it into backquoted SQL.
  private static final String[] TABLES = {"download_record", "host_bg_music", "login_record", "room", "public_chat",
      "room_user", "conversation", "message", "chat_user", "song_request", "user_cache", "queue_user", "song_priority"};

  private static final String[] CREATE_TABLES = {
      "CREATE TABLE IF NOT EXISTS `download_record` (`key` TEXT NOT NULL, `size` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `path` TEXT NOT NULL, `state` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`key`))",
      "CREATE TABLE IF NOT EXISTS `host_bg_music` (`uniqueId` TEXT NOT NULL, `id` TEXT NOT NULL, `songName` TEXT, `singer` TEXT, `cover` TEXT, `lyric` TEXT, `songType` INTEGER NOT NULL, `playUrl` TEXT, `duration` INTEGER NOT NULL, `insertedAt` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`uniqueId`))",
      "CREATE TABLE IF NOT EXISTS `login_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loginId` TEXT NOT NULL, `category` INTEGER NOT NULL, `content` TEXT NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `room` (`roomId` INTEGER NOT NULL, `roomName` TEXT NOT NULL, `roomIcon` TEXT, `bg` TEXT, `alpha` INTEGER, PRIMARY KEY(`roomId`))",
      "CREATE TABLE IF NOT EXISTS `public_chat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msgType` TEXT NOT NULL, `content` TEXT NOT NULL, `msgId` INTEGER NOT NULL, `tagList` TEXT NOT NULL, `imageList` TEXT NOT NULL, `keywordList` TEXT NOT NULL, `colorKeys` TEXT NOT NULL, `linkKeys` TEXT NOT NULL, `sentTime` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, `roomUid` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `userName` TEXT, `targetUserId` INTEGER NOT NULL, `carUrl` TEXT, `carName` TEXT, `carLevel` TEXT, `carId` TEXT)",
      "CREATE TABLE IF NOT EXISTS `room_user` (`uid` INTEGER NOT NULL, `userName` TEXT NOT NULL, `userAvatar` TEXT NOT NULL, `userGender` INTEGER NOT NULL, `userLevel` INTEGER NOT NULL, `platform` INTEGER, `version` TEXT, `decor` TEXT, `decorType` INTEGER, `decorData` TEXT, `carUrl` TEXT, `carName` TEXT, `carId` TEXT, `drivingCarId` TEXT, `stageBgAnimId` INTEGER NOT NULL, `hostMicStageBgAnimId` INTEGER NOT NULL, PRIMARY KEY(`uid`))",
      "CREATE TABLE IF NOT EXISTS `conversation` (`roomId` INTEGER NOT NULL, `peerId` TEXT NOT NULL, `sortKey` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `blocked` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`roomId`, `peerId`))",
      "CREATE TABLE IF NOT EXISTS `message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roomId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, `content` TEXT NOT NULL, `senderId` TEXT NOT NULL, `receiverId` TEXT NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `chat_user` (`userId` TEXT NOT NULL, `userName` TEXT, `userAvatar` TEXT, PRIMARY KEY(`userId`))",
      "CREATE TABLE IF NOT EXISTS `song_request` (`roomId` INTEGER NOT NULL, `userId` TEXT NOT NULL, `offset` INTEGER NOT NULL, `current` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`roomId`, `userId`, `type`))",
      "CREATE TABLE IF NOT EXISTS `user_cache` (`id` INTEGER NOT NULL, `version` INTEGER NOT NULL, `bytes` BLOB NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))",
      CREATE_QUEUE_USER,
      "CREATE TABLE IF NOT EXISTS `song_priority` (`iid` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, PRIMARY KEY(`iid`, `itemId`))",
  };

  // Each store field is volatile, so a store built under the lock in its getter is seen fully
  // built by threads that read it without the lock.
  private volatile KeyedEntityStore _keyedEntityStore;

  private volatile ChatRecordStore _chatRecordStore;

  private volatile RoomDao _roomDao;

  private volatile LoginStore _loginStore;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate version 1: Room compares it with the version stored in the file. When they differ,
    // it migrates, or, where destructive migration is allowed, calls dropAllTables and then
    // createAllTables. The two strings after the delegate are identity hashes that Room records in
    // the file and compares on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        for (String _sql : CREATE_TABLES) {
          db.execSQL(_sql);
        }
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops every listed table, then tells registered callbacks that the data was destroyed.
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker starts, so the tracker and the
        // callbacks work on this open connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Reports any schema as valid, so an existing file opens without its columns being
        // compared to these create statements.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d1f0a7c3e9b8d2a4c6e1f3b7a9d0c2e", "9c2e4a6b8d0f1e3c5a7b9d1f3e5c7a9b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only the tables named in TABLES are watched
    // for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread unless main-thread queries were allowed when building
    // the database.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes rows but keeps the tables; all deletes share one transaction, so a failure leaves
      // every table as it was.
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM, which SQLite refuses inside a transaction, runs only when no outer transaction is
      // open, and shrinks the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the first caller builds the store under the database lock, and
  // later callers get the same instance without locking. The other three store getters follow the
  // same pattern.
  @Override
  public KeyedEntityStore keyedEntityStore() {
    if (_keyedEntityStore != null) {
      return _keyedEntityStore;
    } else {
      synchronized (this) {
        if (_keyedEntityStore == null) {
          _keyedEntityStore = new KeyedEntityStore_Impl(this);
        }
        return _keyedEntityStore;
      }
    }
  }

  @Override
  public ChatRecordStore chatRecordStore() {
    if (_chatRecordStore != null) {
      return _chatRecordStore;
    } else {
      synchronized (this) {
        if (_chatRecordStore == null) {
          _chatRecordStore = new ChatRecordStore_Impl(this);
        }
        return _chatRecordStore;
      }
    }
  }

  @Override
  public RoomDao roomDao() {
    if (_roomDao != null) {
      return _roomDao;
    } else {
      synchronized (this) {
        if (_roomDao == null) {
          _roomDao = new RoomDao_Impl(this);
        }
        return _roomDao;
      }
    }
  }

  @Override
  public LoginStore loginStore() {
    if (_loginStore != null) {
      return _loginStore;
    } else {
      synchronized (this) {
        if (_loginStore == null) {
          _loginStore = new LoginStore_Impl(this);
        }
        return _loginStore;
      }
    }
  }
}
