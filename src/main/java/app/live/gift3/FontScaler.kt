/*
 * Declares a single method for applying a float font scale.
 */
package app.live.gift3

interface FontScaler {
    fun setFontScale(scale: Float)
}
