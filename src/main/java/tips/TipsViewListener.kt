package tips

/**
 * Set on a task guide tips view while someone follows its tips; clearing it (null) stops the
 * view's timer for good.
 */
interface TipsViewListener
