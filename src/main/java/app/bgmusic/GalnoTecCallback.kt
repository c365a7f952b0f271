/*
 * Lets callers observe singing changes and lead readiness, and ask whether lead is on.
 */
package app.bgmusic

interface GalnoTecCallback {

    fun onSingChanged(isSinging: Boolean)

    fun onLeadReady()

    fun isLeadOn(): Boolean
}
