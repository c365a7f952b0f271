/*
 * Implements RoomDao with SQL run directly on the given RoomDatabase. Suspend reads go through
 * db.read and writes through db.write. Paged lists come from TablePagingSource and live values
 * from db.observe; each is given the tables its query reads, so it follows writes to them. The
 * tables are linked by ids: conversation.peerId to room_user.uid, queue_user.userId to
 * user_cache.id, and song_priority.itemId to room_user.uid. Private readers map rows back by
 * column name, so a renamed column or alias breaks them.
 */
package com.app.hero.model

import android.database.Cursor
import androidx.room.RoomDatabase
import app.chat.data.RoomDao
import app.chat.model.ChatConversation
import app.chat.model.MessageEntity
import app.chat.model.PriorityEntry
import app.chat.model.PriorityItem
import app.chat.model.PriorityRecord
import app.chat.model.PrivateChatConversation
import app.chat.model.QueuedUser
import app.chat.model.SongItem
import app.chat.model.SongRequest
import app.chat.model.UserRecord
import androidx.paging.PagingSource
import chat.ChatMessage
import com.app.hero.ui.page.live.utils.RoomUser
import db.RoomEntity
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray

/**
 * The live room's store: the room row (room), its private chats (conversation, message, chat_user,
 * room_user), its public chat (public_chat), the users' request progress (song_request), the queue
 * members (queue_user) with their cached info (user_cache), and the queued songs' priority lists
 * (song_priority).
 */
class RoomDao_Impl(private val db: RoomDatabase) : RoomDao {

    // Room

    override suspend fun insert(room: RoomEntity) {
        // A room saved again replaces the row it conflicts with instead of failing.
        db.write {
            db.execute(
                "INSERT OR REPLACE INTO room (roomId, roomName, roomIcon, bg, alpha) VALUES (?, ?, ?, ?, ?)",
                room.roomId, room.roomName, room.roomIcon, room.bg, room.alpha,
            )
        }
    }

    /**
     * Gives null when the room has no row. A null roomName reads as "", and alpha stays nullable.
     */
    override suspend fun getRoom(roomId: Int): RoomEntity? = db.read {
        db.rows("SELECT * FROM room WHERE roomId = ?", roomId) {
            RoomEntity(it.int("roomId"), it.str("roomName").orEmpty(), it.str("roomIcon"), it.str("bg"), it.intOrNull("alpha"))
        }.firstOrNull()
    }

    /**
     * The room's public chat rows and the room row are both deleted in one write call.
     */
    override suspend fun clearRoom(roomId: Int) {
        db.write {
            db.execute("DELETE FROM public_chat WHERE roomUid = ?", roomId)
            db.execute("DELETE FROM room WHERE roomId = ?", roomId)
        }
    }

    // Public chat

    override suspend fun saveUsers(users: Array<out ChatMessage>) {
        // Adds one public_chat row per message with a plain INSERT, so saving the same message
        // twice stores it twice unless a table key forbids it. msgType is stored by enum name, and
        // the five list fields are stored as JSON array text for strings to read back.
        db.write {
            users.forEach { m ->
                db.execute(
                    "INSERT INTO public_chat (msgType, content, msgId, tagList, imageList, keywordList, colorKeys, linkKeys, " +
                        "sentTime, expireTime, roomUid, userId, userName, targetUserId, carUrl, carName, carLevel, carId) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    m.msgType.name, m.content, m.msgId, JSONArray(m.tagList).toString(), JSONArray(m.imageList).toString(),
                    JSONArray(m.keywordList).toString(), JSONArray(m.colorKeys).toString(), JSONArray(m.linkKeys).toString(),
                    m.sentTime, m.expireTime, m.roomUid, m.userId, m.userName, m.targetUserId,
                    m.carUrl, m.carName, m.carLevel, m.carId,
                )
            }
        }
    }

    /**
     * Gives the room's public chat in ascending id order.
     */
    override fun publicChatSource(roomId: Int): PagingSource<Int, ChatMessage> = TablePagingSource(
        db, "SELECT * FROM public_chat WHERE roomUid = ? ORDER BY id", arrayOf(roomId), arrayOf("public_chat"), ::readChat,
    )

    /**
     * msgType is matched back by the enum constant's name, so renaming a MessageType constant
     * makes its stored rows read as UNKNOWN; a null or unknown name also gives UNKNOWN.
     */
    private fun readChat(c: Cursor) = ChatMessage(
        msgType = c.str("msgType")?.let { name -> MessageType.values().firstOrNull { it.name == name } } ?: MessageType.UNKNOWN,
        content = c.str("content").orEmpty(),
        msgId = c.long("msgId"),
        tagList = c.strings("tagList"),
        imageList = c.strings("imageList"),
        keywordList = c.strings("keywordList"),
        colorKeys = c.strings("colorKeys"),
        linkKeys = c.strings("linkKeys"),
        sentTime = c.long("sentTime"),
        expireTime = c.long("expireTime"),
        roomUid = c.int("roomUid"),
        userId = c.long("userId"),
        userName = c.str("userName"),
        targetUserId = c.long("targetUserId"),
        carUrl = c.str("carUrl"),
        carName = c.str("carName"),
        carLevel = c.str("carLevel"),
        carId = c.str("carId"),
    )

    /**
     * A null column gives an empty list. Text such as ["a","b"] gives a list of "a" and "b".
     */
    private fun Cursor.strings(column: String): List<String> =
        str(column)?.let { json -> JSONArray(json).let { a -> List(a.length()) { a.getString(it) } } } ?: emptyList()

    // Private chats: the peers (room_user), the conversations and their messages

    override suspend fun insertUser(user: RoomUser) {
        // Replaces the stored row for the same user, so the latest decorations and car are kept.
        db.write {
            db.execute(
                "INSERT OR REPLACE INTO room_user (uid, userName, userAvatar, userGender, userLevel, platform, version, decor, " +
                    "decorType, decorData, carUrl, carName, carId, drivingCarId, stageBgAnimId, hostMicStageBgAnimId) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                user.uid, user.userName, user.userAvatar, user.userGender, user.userLevel, user.platform, user.version,
                user.decor, user.decorType, user.decorData, user.carUrl, user.carName, user.carId, user.drivingCarId,
                user.stageBgAnimId, user.hostMicStageBgAnimId,
            )
        }
    }

    /**
     * platform and decorType stay null when stored as null, while the other numbers are read with
     * c.int.
     */
    private fun readRoomUser(c: Cursor) = RoomUser(
        uid = c.long("uid"),
        userName = c.str("userName").orEmpty(),
        userAvatar = c.str("userAvatar").orEmpty(),
        userGender = c.int("userGender"),
        userLevel = c.int("userLevel"),
        platform = c.intOrNull("platform"),
        version = c.str("version"),
        decor = c.str("decor"),
        decorType = c.intOrNull("decorType"),
        decorData = c.str("decorData"),
        carUrl = c.str("carUrl"),
        carName = c.str("carName"),
        carId = c.str("carId"),
        drivingCarId = c.str("drivingCarId"),
        stageBgAnimId = c.int("stageBgAnimId"),
        hostMicStageBgAnimId = c.int("hostMicStageBgAnimId"),
    )

    /**
     * Lists only users who have a conversation in the room, in conversation.sortKey order. It
     * watches both tables, because a change to either one can change the result.
     */
    override fun pagingUsers(roomId: Int): PagingSource<Int, RoomUser> = TablePagingSource(
        db,
        "SELECT room_user.* FROM room_user JOIN conversation ON conversation.peerId = room_user.uid " +
            "WHERE conversation.roomId = ? ORDER BY conversation.sortKey",
        arrayOf(roomId), arrayOf("room_user", "conversation"), ::readRoomUser,
    )

    /**
     * Gives the last inserted room users first, at most limit of them. It is built with
     * readRoomUser, so it relies on RoomUser being a TrackInfo.
     */
    override fun getTracks(limit: Int): Flow<List<TrackInfo>> = db.observe("room_user") {
        db.rows("SELECT * FROM room_user ORDER BY rowid DESC LIMIT ?", limit, read = ::readRoomUser)
    }

    /**
     * room_user must be cleared first, because its subquery finds the users through the room's
     * conversation rows. Deleting the conversations first would leave those users behind. A user
     * who is also a peer in another room's conversation is removed as well.
     */
    override suspend fun clearMembers(roomId: Int) {
        db.write {
            db.execute("DELETE FROM room_user WHERE uid IN (SELECT peerId FROM conversation WHERE roomId = ?)", roomId)
            db.execute("DELETE FROM conversation WHERE roomId = ?", roomId)
            // The queue's users are those of the one room entered, so a room switch clears them all.
            db.execute("DELETE FROM queue_user")
        }
    }

    /**
     * A conversation saved again replaces the row it conflicts with.
     */
    override suspend fun saveConversation(convo: ChatConversation) {
        db.write {
            db.execute(
                "INSERT OR REPLACE INTO conversation (roomId, peerId, sortKey, unreadCount) VALUES (?, ?, ?, ?)",
                convo.roomId, convo.peerId, convo.sortKey, convo.unreadCount,
            )
        }
    }

    /**
     * EXISTS always gives one row of 0 or 1, so first() cannot fail.
     */
    override suspend fun hasConversation(roomId: Int, peerId: String): Boolean = db.read {
        db.rows("SELECT EXISTS(SELECT 1 FROM conversation WHERE roomId = ? AND peerId = ?)", roomId, peerId) { it.getInt(0) != 0 }.first()
    }

    /**
     * Clears the unread count of every conversation in the room, not only one peer's.
     */
    override suspend fun markRead(roomId: Int) {
        db.write { db.execute("UPDATE conversation SET unreadCount = 0 WHERE roomId = ?", roomId) }
    }

    /**
     * IFNULL turns the NULL sum that comes when no row matches into 0.
     */
    override fun observeUnread(roomId: Int, targetId: String): Flow<Int> = db.observe("conversation") {
        db.rows("SELECT IFNULL(SUM(unreadCount), 0) FROM conversation WHERE roomId = ? AND peerId = ?", roomId, targetId) { it.getInt(0) }.first()
    }

    /**
     * Sums the unread counts over all rooms; with no conversations it gives 0.
     */
    override fun observeUnreadCount(): Flow<Int> = db.observe("conversation") {
        db.rows("SELECT IFNULL(SUM(unreadCount), 0) FROM conversation") { it.getInt(0) }.first()
    }

    /**
     * Counts the conversations of all rooms.
     */
    override fun observeConversationCount(): Flow<Int> = db.observe("conversation") {
        db.rows("SELECT COUNT(*) FROM conversation") { it.getInt(0) }.first()
    }

    /**
     * Any nonzero value in the blocked column counts as blocked. No row gives false.
     */
    override suspend fun isBlocked(roomId: Int, chatUserId: String): Boolean = db.read {
        db.rows("SELECT EXISTS(SELECT 1 FROM conversation WHERE roomId = ? AND peerId = ? AND blocked != 0)", roomId, chatUserId) {
            it.getInt(0) != 0
        }.first()
    }

    /**
     * Matches both directions between the two users. For example, loginId "a" and targetId "b"
     * match a→b and b→a. Messages come newest first, with id breaking ties, and the arguments
     * follow the order of the placeholders.
     */
    override fun pagingMessages(roomId: Int, loginId: String, targetId: String): PagingSource<Int, PrivateChatConversation> =
        TablePagingSource(
            db,
            "SELECT * FROM message WHERE roomId = ? AND ((senderId = ? AND receiverId = ?) OR (senderId = ? AND receiverId = ?)) " +
                "ORDER BY createdAt DESC, id DESC",
            arrayOf(roomId, loginId, targetId, targetId, loginId), arrayOf("message"),
        ) {
            PrivateChatConversation(
                it.long("id"), it.int("roomId"), it.str("senderId").orEmpty(), it.str("receiverId").orEmpty(),
                it.str("content").orEmpty(), it.int("contentType"), it.long("createdAt"),
            )
        }

    /**
     * An id of 0 is written as null so that the table picks one. Any other id replaces the row it
     * conflicts with.
     */
    private fun insertMessageRow(msg: MessageEntity): Long = db.execute(
        "INSERT OR REPLACE INTO message (id, roomId, createdAt, contentType, content, senderId, receiverId) VALUES (?, ?, ?, ?, ?, ?, ?)",
        msg.id.takeIf { it != 0L }, msg.roomId, msg.createdAt, msg.contentType, msg.content, msg.senderId, msg.receiverId,
    )

    override suspend fun insertMessage(entity: MessageEntity) {
        db.write { insertMessageRow(entity) }
    }

    /**
     * The same insert as insertMessage, but it passes back the Long that execute gives.
     */
    override suspend fun saveMessage(msg: MessageEntity): Long = db.write { insertMessageRow(msg) }

    /**
     * Gives the room's newest message by createdAt, with the highest id among messages of the same
     * time, or null when the room has none.
     */
    override suspend fun findMessage(roomId: Int): MessageEntity? = db.read {
        db.rows("SELECT * FROM message WHERE roomId = ? ORDER BY createdAt DESC, id DESC LIMIT 1", roomId) {
            MessageEntity(
                it.int("roomId"), it.long("createdAt"), it.int("contentType"), it.str("content").orEmpty(),
                it.str("senderId").orEmpty(), it.str("receiverId").orEmpty(), it.long("id"),
            )
        }.firstOrNull()
    }

    /**
     * Matches on id only, so a message whose id is not stored changes no row.
     */
    override suspend fun updateMessage(entity: MessageEntity) {
        db.write {
            db.execute(
                "UPDATE message SET roomId = ?, createdAt = ?, contentType = ?, content = ?, senderId = ?, receiverId = ? WHERE id = ?",
                entity.roomId, entity.createdAt, entity.contentType, entity.content, entity.senderId, entity.receiverId, entity.id,
            )
        }
    }

    /**
     * Deletes the room's private messages only; its conversations and peers stay.
     */
    override suspend fun clearMessages(roomId: Int) {
        db.write { db.execute("DELETE FROM message WHERE roomId = ?", roomId) }
    }

    // Users of the private chats (chat_user)

    override suspend fun findUser(userId: String?): UserRecord? = db.read {
        // SQL equality with NULL is never true, so a null userId finds no row and gives null.
        db.rows("SELECT * FROM chat_user WHERE userId = ?", userId) {
            UserRecord(it.str("userId"), it.str("userName"), it.str("userAvatar"))
        }.firstOrNull()
    }

    override suspend fun insertUser(user: UserRecord) {
        db.write {
            db.execute("INSERT OR REPLACE INTO chat_user (userId, userName, userAvatar) VALUES (?, ?, ?)", user.userId, user.userName, user.userAvatar)
        }
    }

    /**
     * Unlike insertUser, this changes nothing when the user is not stored yet.
     */
    override suspend fun updateUser(user: UserRecord) {
        db.write {
            db.execute("UPDATE chat_user SET userName = ?, userAvatar = ? WHERE userId = ?", user.userName, user.userAvatar, user.userId)
        }
    }

    /** Takes the names and avatars of the stored room users over into chat_user. */
    override suspend fun syncUsers() {
        // uid is cast to text to match chat_user's String userId. Rows that conflict with an
        // existing chat_user row replace it.
        db.write {
            db.execute("INSERT OR REPLACE INTO chat_user (userId, userName, userAvatar) SELECT CAST(uid AS TEXT), userName, userAvatar FROM room_user")
        }
    }

    // Request progress (song_request)

    override suspend fun saveRecord(record: SongRequest) {
        // offset and current are quoted because OFFSET and CURRENT are SQL keywords.
        db.write {
            db.execute(
                "INSERT OR REPLACE INTO song_request (roomId, userId, `offset`, `current`, type) VALUES (?, ?, ?, ?, ?)",
                record.roomId, record.userId, record.offset, record.current, record.type,
            )
        }
    }

    private fun readRequest(c: Cursor) =
        SongRequest(c.int("roomId"), c.str("userId").orEmpty(), c.long("offset"), c.long("current"), c.int("type"))

    /**
     * Gives null when there is no record for that room, user and type.
     */
    override suspend fun findRecord(roomId: Int, userId: String, type: Int): SongRequest? = db.read {
        db.rows("SELECT * FROM song_request WHERE roomId = ? AND userId = ? AND type = ?", roomId, userId, type, read = ::readRequest).firstOrNull()
    }

    /**
     * Emits all of the user's records in the room, ordered by type, whenever song_request changes.
     */
    override fun songFlow(roomId: Int, userId: String): Flow<List<SongRequest>> = db.observe("song_request") {
        db.rows("SELECT * FROM song_request WHERE roomId = ? AND userId = ? ORDER BY type", roomId, userId, read = ::readRequest)
    }

    // Queue members (queue_user) and their cached info (user_cache)

    private fun readInfo(c: Cursor) =
        PriorityRecord(c.long("id"), c.int("version"), c.getBlob(c.getColumnIndexOrThrow("bytes")), c.long("timestamp"))

    /**
     * With the LEFT JOIN, a member without a cache row has null user_cache columns. A null id
     * therefore means no cached info, and the member comes with null.
     */
    private fun readSongItem(c: Cursor) = SongItem(
        QueuedUser(c.long("userId"), c.int("queueVersion"), c.int("vehicle")),
        if (c.isNull(c.getColumnIndexOrThrow("id"))) null else readInfo(c),
    )

    /**
     * queue_user.version is renamed queueVersion so that the plain name version is left to
     * user_cache.version, which readInfo reads. Callers append the join, the filter and the order.
     */
    private val songItemSql =
        "SELECT queue_user.userId, queue_user.version AS queueVersion, queue_user.vehicle, " +
            "user_cache.id, user_cache.version, user_cache.bytes, user_cache.timestamp FROM queue_user"

    /**
     * Gives null when the id has no cached info.
     */
    override suspend fun findById(id: Long): PriorityRecord? = db.read {
        db.rows("SELECT * FROM user_cache WHERE id = ?", id, read = ::readInfo).firstOrNull()
    }

    /**
     * Every queue member comes in the order it was inserted, with null info where nothing is
     * cached.
     */
    override fun pagingAll(): PagingSource<Int, SongItem> = TablePagingSource(
        db, "$songItemSql LEFT JOIN user_cache ON user_cache.id = queue_user.userId ORDER BY queue_user.rowid",
        emptyArray(), arrayOf("queue_user", "user_cache"), ::readSongItem,
    )

    /**
     * Gives at most the member with this id, with its info when cached.
     */
    override fun pagingSourceById(id: Long): PagingSource<Int, SongItem> = TablePagingSource(
        db, "$songItemSql LEFT JOIN user_cache ON user_cache.id = queue_user.userId WHERE queue_user.userId = ?",
        arrayOf(id), arrayOf("queue_user", "user_cache"), ::readSongItem,
    )

    /** Info rows older than [refreshInterval] (ns, System.nanoTime as they are stored) come back as null, to be fetched again. */
    override fun pagingSourceByRefresh(refreshInterval: Long): PagingSource<Int, SongItem> = TablePagingSource(
        db,
        "$songItemSql LEFT JOIN user_cache ON user_cache.id = queue_user.userId AND user_cache.timestamp >= ? ORDER BY queue_user.rowid",
        arrayOf(System.nanoTime() - refreshInterval), arrayOf("queue_user", "user_cache"), ::readSongItem,
    )

    /**
     * The same rows as pagingAll, but newest first and capped at limit. It watches both tables.
     */
    override fun observeLatest(limit: Int): Flow<List<SongItem?>?> = db.observe("queue_user", "user_cache") {
        db.rows("$songItemSql LEFT JOIN user_cache ON user_cache.id = queue_user.userId ORDER BY queue_user.rowid DESC LIMIT ?", limit, read = ::readSongItem)
    }

    /**
     * Ids without a cache row are missing from the map rather than mapped to null.
     */
    override fun observeByIds(vararg ids: Long): Flow<Map<Long?, PriorityRecord?>> = db.observe("user_cache") {
        db.rows("SELECT * FROM user_cache WHERE id IN (${placeholders(ids.size)})", *ids.toTypedArray(), read = ::readInfo)
            .associateBy<PriorityRecord, Long?> { it.id }
    }

    /**
     * A null list and null entries are skipped, and each record replaces the stored info for its
     * id.
     */
    override suspend fun upsertAll(users: List<PriorityRecord?>?) {
        db.write {
            users.orEmpty().filterNotNull().forEach {
                db.execute("INSERT OR REPLACE INTO user_cache (id, version, bytes, timestamp) VALUES (?, ?, ?, ?)", it.id, it.version, it.bytes, it.timestamp)
            }
        }
    }

    override suspend fun updateBytes(id: Long, bytes: ByteArray?) {
        db.write { db.execute("UPDATE user_cache SET bytes = ? WHERE id = ?", bytes, id) }
    }

    /**
     * Deletes info stored before expirationDate, which must be in the same units as the stored
     * timestamps.
     */
    override suspend fun deleteExpired(expirationDate: Long) {
        db.write { db.execute("DELETE FROM user_cache WHERE timestamp < ?", expirationDate) }
    }

    /**
     * A null or empty array returns before any statement is built.
     */
    override suspend fun deleteByIds(ids: LongArray?) {
        if (ids == null || ids.isEmpty()) return
        db.write { db.execute("DELETE FROM user_cache WHERE id IN (${placeholders(ids.size)})", *ids.toTypedArray()) }
    }

    /** Creates the queue table when it is not there (it goes with the cache on a cleanup). */
    override suspend fun prepare() {
        // Runs AppDatabase_Impl.CREATE_QUEUE_USER through the open helper's writable database,
        // because the statement gives no rows.
        db.write { db.openHelper.writableDatabase.execSQL(AppDatabase_Impl.CREATE_QUEUE_USER) }
    }

    /**
     * Does the same as clearQueue: empties queue_user and leaves user_cache as it is.
     */
    override suspend fun clear() {
        db.write { db.execute("DELETE FROM queue_user") }
    }

    override suspend fun clearQueue() {
        db.write { db.execute("DELETE FROM queue_user") }
    }

    /**
     * A null array and null entries are skipped.
     */
    override suspend fun insertUsers(user: Array<QueuedUser?>?) {
        db.write { user.orEmpty().filterNotNull().forEach { insertQueued(it) } }
    }

    /**
     * Saving a member again replaces its row, with the new version and vehicle.
     */
    private fun insertQueued(user: QueuedUser) = db.execute(
        "INSERT OR REPLACE INTO queue_user (userId, version, vehicle) VALUES (?, ?, ?)", user.userId, user.version, user.vehicle,
    )

    /** The ids whose cached info is of another version than the one the user now comes with. */
    override suspend fun insertUsersIds(vararg users: QueuedUser): List<Long> = db.write {
        // The version check reads user_cache while insertQueued writes queue_user, so the check is
        // not affected by the insert. For example, cached version 3 with a user now at version 4
        // returns that id, while a user with no cache row is not returned; getPendingIds finds
        // those.
        users.filter { user ->
            db.rows("SELECT EXISTS(SELECT 1 FROM user_cache WHERE id = ? AND version != ?)", user.userId, user.version) { it.getInt(0) != 0 }
                .first()
                .also { insertQueued(user) }
        }.map { it.userId }
    }

    /**
     * Changes only a member already queued; an unknown id changes no row.
     */
    override suspend fun updateVehicle(id: Long, veh: Int) {
        db.write { db.execute("UPDATE queue_user SET vehicle = ? WHERE userId = ?", veh, id) }
    }

    override suspend fun remove(id: Long) {
        db.write { db.execute("DELETE FROM queue_user WHERE userId = ?", id) }
    }

    override fun observeCount(): Flow<Int?> = db.observe("queue_user") {
        db.rows("SELECT COUNT(*) FROM queue_user") { it.getInt(0) }.first()
    }

    /**
     * Emits again on every queue_user change.
     */
    override fun observeExists(vararg ids: Long): Flow<Boolean> = db.observe("queue_user") { hasAllNow(ids) }

    /**
     * A null array is checked as an empty one.
     */
    override suspend fun hasAll(ids: LongArray?): Boolean = db.read { hasAllNow(ids ?: LongArray(0)) }

    /**
     * distinct keeps repeated ids from raising the expected count. For example, [5, 5, 7] becomes
     * [5, 7] and needs a count of 2. This holds while each userId has at most one queue_user row.
     */
    private fun hasAllNow(ids: LongArray): Boolean {
        val wanted = ids.distinct()
        return db.rows("SELECT COUNT(*) FROM queue_user WHERE userId IN (${placeholders(wanted.size)})", *wanted.toTypedArray()) {
            it.getInt(0)
        }.first() == wanted.size
    }

    /**
     * Gives the members' ids in the order they were inserted.
     */
    override suspend fun getAllIds(): List<Long?>? = db.read { db.rows("SELECT userId FROM queue_user ORDER BY rowid") { it.getLong(0) } }

    /** The queue members whose info is not cached yet. */
    override suspend fun getPendingIds(): List<Long?>? = db.read {
        // Gives queued members with no user_cache row at all, in insertion order; members whose
        // cached info is old are not included.
        db.rows("SELECT userId FROM queue_user WHERE userId NOT IN (SELECT id FROM user_cache) ORDER BY rowid") { it.getLong(0) }
    }

    // The queued songs' priority lists (song_priority)

    override fun pagingByIid(iid: Long, asc: Boolean): PagingSource<Int, PriorityItem> = TablePagingSource(
        db,
        "SELECT song_priority.iid, song_priority.itemId, room_user.* FROM song_priority " +
            "LEFT JOIN room_user ON room_user.uid = song_priority.itemId WHERE song_priority.iid = ? " +
            "ORDER BY song_priority.rowid " + if (asc) "ASC" else "DESC",
        arrayOf(iid), arrayOf("song_priority", "room_user"),
    ) {
        // uid is null when the item's user is not in room_user. Such an item comes back as a
        // RoomUser that carries only the itemId.
        PriorityItem(it.long("iid"), if (it.isNull(it.getColumnIndexOrThrow("uid"))) RoomUser(uid = it.long("itemId")) else readRoomUser(it))
    }

    override fun observeTotal(): Flow<Int?> = db.observe("song_priority") {
        db.rows("SELECT COUNT(*) FROM song_priority") { it.getInt(0) }.first()
    }

    /**
     * For example, rows (1, a), (1, b) and (2, c) give {1: 2, 2: 1}. An iid with no rows is
     * missing from the map.
     */
    override fun observePriorityCounts(): Flow<Map<Long?, Int?>> = db.observe("song_priority") {
        db.rows("SELECT iid, COUNT(*) FROM song_priority GROUP BY iid") { it.getLong(0) to it.getInt(1) }
            .toMap<Long?, Int?>()
    }

    /**
     * Gives 0 for an iid with no items.
     */
    override fun observeForIid(iid: Long): Flow<Int?> = db.observe("song_priority") {
        db.rows("SELECT COUNT(*) FROM song_priority WHERE iid = ?", iid) { it.getInt(0) }.first()
    }

    override fun observeIds(iid: Long): Flow<List<Long?>?> = db.observe("song_priority") { idsOf(iid) }

    override suspend fun getIds(iid: Long): List<Long?>? = db.read { idsOf(iid) }

    /**
     * Gives the song's item ids in rowid order, which getIds and observeIds share.
     */
    private fun idsOf(iid: Long): List<Long?> =
        db.rows("SELECT itemId FROM song_priority WHERE iid = ? ORDER BY rowid", iid) { it.getLong(0) }

    /** Drops the given items from the song's list, so that insertPriorities puts them at its end. */
    override suspend fun updatePriorities(iid: Long, priorities: LongArray?) {
        // A null or empty array returns before the statement is built.
        if (priorities == null || priorities.isEmpty()) return
        db.write {
            // iid comes before the spread ids, matching the order of the placeholders.
            db.execute("DELETE FROM song_priority WHERE iid = ? AND itemId IN (${placeholders(priorities.size)})", iid, *priorities.toTypedArray())
        }
    }

    /**
     * A null array and null entries are skipped.
     */
    override suspend fun insertPriorities(priorities: Array<PriorityEntry?>?) {
        db.write {
            priorities.orEmpty().filterNotNull().forEach {
                db.execute("INSERT OR REPLACE INTO song_priority (iid, itemId) VALUES (?, ?)", it.iid, it.itemId)
            }
        }
    }

    /**
     * True when execute reports at least one deleted row, false when the item was not in the
     * song's list.
     */
    override suspend fun deleteItem(iid: Long, id: Long): Boolean = db.write {
        db.execute("DELETE FROM song_priority WHERE iid = ? AND itemId = ?", iid, id) > 0
    }

    /**
     * Empties one song's list; other songs keep theirs.
     */
    override suspend fun deleteByIid(iid: Long) {
        db.write { db.execute("DELETE FROM song_priority WHERE iid = ?", iid) }
    }

    /**
     * Empties every song's list.
     */
    override suspend fun clearAll() {
        db.write { db.execute("DELETE FROM song_priority") }
    }
}
