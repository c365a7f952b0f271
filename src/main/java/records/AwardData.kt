package records

/**
 * A record whose song BaseSongActivity checks before running an action on it.
 */
interface AwardData {
    /** Kind 3 needs no song lookup. */
    fun kind(): Int

    /** Type 3 is a chorus record, whose song comes from [chorusId]. */
    fun type(): Int

    fun chorusId(): String?

    fun songId(): String?
}
