package app.coroutine

import android.icu.text.Transliterator

/**
 * Converts Chinese text to the simplified script that the app's own texts use.
 */
object StringConverter {
    private val toSimplified: Transliterator by lazy { Transliterator.getInstance("Traditional-Simplified") }

    fun convert(text: String): String = if (text.isEmpty()) text else toSimplified.transliterate(text)
}
