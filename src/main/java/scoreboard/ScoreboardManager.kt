package scoreboard

import org.json.JSONObject

/**
 * The room's KTV scoreboard as the room info describes it: whether it is open, how it scores
 * (type, sent back with updates), its mode, the users it scores (selected, sent as the token) and
 * its history. One scoreboard is kept per process; session() and getInstance() both return it.
 */
class ScoreboardManager private constructor() {
    enum class Type {
        ByScore,
        ByUser,
    }

    private var history: String? = null
    private var userCount = 4
    private var type = Type.ByScore
    private var mode = 0
    private var status = ScoreboardStatus.Closed
    private var isMine = false
    private val selected = LinkedHashSet<String>()

    @Synchronized
    fun setHistory(history: String?) {
        this.history = history
    }

    @Synchronized
    fun setUserCount(count: Int) {
        userCount = count
    }

    /**
     * Takes the scoreboard of the room info: status (1 open), type, mode and the ids of the users
     * it scores. isMine tells whether the current user owns the room. A null json closes it.
     */
    @Synchronized
    fun update(json: JSONObject?, isMine: Boolean) {
        this.isMine = isMine
        if (json == null) {
            status = ScoreboardStatus.Closed
            selected.clear()
            return
        }
        status = if (json.optInt("status") == 1) ScoreboardStatus.Open else ScoreboardStatus.Closed
        type = Type.values().getOrElse(json.optInt("type")) { Type.ByScore }
        mode = json.optInt("mode")
        selected.clear()
        json.optJSONArray("users")?.let { users ->
            for (i in 0 until users.length()) {
                if (selected.size >= userCount) break
                users.optString(i).takeIf { it.isNotEmpty() }?.let(selected::add)
            }
        }
    }

    fun applyScoreboard(json: JSONObject) = update(json, isMine)

    /** A scoreboard change that arrives as a room message (its JSON text). */
    fun handleMessage(message: String?) {
        if (message.isNullOrBlank()) return
        val json = try {
            JSONObject(message)
        } catch (e: org.json.JSONException) {
            return
        }
        update(json, isMine)
    }

    @Synchronized
    fun getType(): Type = type

    @Synchronized
    fun getMode(): Int = mode

    /** The selected users' ids, comma separated. */
    @Synchronized
    fun getToken(): String = selected.joinToString(",")

    @Synchronized
    fun selectedCount(): Int = selected.size

    @Synchronized
    fun status(): ScoreboardStatus = status

    @Synchronized
    fun selectedIds(): List<String> = selected.toList()

    @Synchronized
    fun isSelected(userId: String): Boolean = userId in selected

    /**
     * Adds the user to the scored users, or takes them out when already in. Adding past the user
     * count is refused: false is returned and nothing changes.
     */
    @Synchronized
    fun toggle(userId: String): Boolean {
        if (selected.remove(userId)) return true
        if (selected.size >= userCount) return false
        selected.add(userId)
        return true
    }

    @Synchronized
    fun reset() {
        selected.clear()
    }

    @Synchronized
    fun close() {
        status = ScoreboardStatus.Closed
        selected.clear()
    }

    companion object {
        private val shared by lazy { ScoreboardManager() }

        @JvmStatic
        fun getInstance(): ScoreboardManager = shared

        @JvmStatic
        fun session(): ScoreboardManager = shared
    }
}
