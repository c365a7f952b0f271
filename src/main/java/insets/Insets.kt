/*
 * Offers two inset reads under several names: every helper and extension here returns either the
 * status bars' top inset or the navigation bars' bottom inset.
 */
package insets

import androidx.core.view.WindowInsetsCompat

/** Reads of the system-bar insets that screens lay themselves out by. */
object InsetsHelper {

    /**
     * getInsets gives the bars' current insets, so this reads 0 while the status bar is hidden.
     */
    @JvmStatic
    fun topInsetOf(insets: WindowInsetsCompat): Int = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top

    @JvmStatic
    fun statusBarTop(insets: WindowInsetsCompat): Int = topInsetOf(insets)

    @JvmStatic
    fun navigationBarsBottom(insets: WindowInsetsCompat): Int = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

    @JvmStatic
    fun bottomInset(insets: WindowInsetsCompat): Int = navigationBarsBottom(insets)

    @JvmStatic
    fun getBottomInset(insets: WindowInsetsCompat): Int = navigationBarsBottom(insets)
}

/** Height of the status bar. */
val WindowInsetsCompat.topInset: Int
    get() = InsetsHelper.topInsetOf(this)

/**
 * The property and the function of the same name return the same value.
 */
fun WindowInsetsCompat.topInset(): Int = InsetsHelper.topInsetOf(this)

/** Height of the navigation bar. */
val WindowInsetsCompat.bottomInset: Int
    get() = InsetsHelper.navigationBarsBottom(this)

fun WindowInsetsCompat.bottomInset(): Int = InsetsHelper.navigationBarsBottom(this)

fun WindowInsetsCompat.statusBarHeight(): Int = InsetsHelper.topInsetOf(this)

fun statusBarTop(insets: WindowInsetsCompat): Int = InsetsHelper.topInsetOf(insets)
