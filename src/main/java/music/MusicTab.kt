package music

/** The tabs of the host background music screen, each named by a string resource ([value]). */
sealed interface MusicTab {
    sealed interface Item : MusicTab {
        val value: Int

        /** A source of songs (added, search, categories, background music, history). */
        data class Source(override val value: Int) : Item

        /** A category within a source. */
        data class Category(override val value: Int) : Item
    }
}
