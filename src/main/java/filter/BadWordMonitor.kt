package filter

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The room chat's bad-word filter: every listed word in a text is masked with '*', one per
 * character, ignoring case. The word list is the one last given to [setWords].
 */
class BadWordMonitor private constructor() {

    private val words = CopyOnWriteArraySet<String>()

    fun setWords(list: Collection<String>) {
        words.clear()
        words.addAll(list.filter { it.isNotBlank() })
    }

    /** The text with its bad words masked; null stays null. */
    fun filter(text: String?): String? {
        if (text.isNullOrEmpty() || words.isEmpty()) return text
        var result: String = text
        // Longer words first, so a word holding a shorter one is masked whole.
        for (word in words.sortedByDescending { it.length }) {
            result = result.replace(word, "*".repeat(word.length), ignoreCase = true)
        }
        return result
    }

    companion object {
        private val INSTANCE by lazy { BadWordMonitor() }

        @JvmStatic
        fun instance(): BadWordMonitor = INSTANCE
    }
}
