/*
 * Declares user record access and a default upsert built on it: upsertUserInfo reads the stored
 * record by id, then inserts a new one, does nothing, or updates it, depending on what it finds.
 */
package app.chat.data

import app.chat.model.UserRecord
import com.app.hero.model.UserInfo

interface UserDao {
    suspend fun findUser(userId: String?): UserRecord?

    suspend fun insertUser(user: UserRecord)

    suspend fun updateUser(user: UserRecord)

    suspend fun syncUsers()

    // Inserts the user, or updates the stored name and avatar when they changed.
    suspend fun upsertUserInfo(info: UserInfo) {
        val existing = findUser(info.userId)
        if (existing == null) {
            insertUser(
                UserRecord(
                    userId = info.userId,
                    userName = info.userName,
                    userAvatar = info.userAvatar
                )
            )
            return
        }
        // Returns without writing when both name and avatar already match, so unchanged info
        // causes no update.
        if (existing.userName == info.userName && existing.userAvatar == info.userAvatar) return
        updateUser(
            existing.copy(
                userName = info.userName,
                userAvatar = info.userAvatar
            )
        )
    }
}
