package app.chat.model

/** One stored item of a signed-in user's list in a category, kept per login id and category. */
data class LoginRecord(
    val loginId: String,
    val category: Int,
    val content: String,
    val id: Long = 0L,
) : Entity
