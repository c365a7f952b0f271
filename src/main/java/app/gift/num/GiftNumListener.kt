/*
 * Callback that a GiftNumView calls once when it dismisses itself, before its fade-out starts.
 */
package app.gift.num

interface GiftNumListener {
    fun onDismissed(view: GiftNumView)
}
