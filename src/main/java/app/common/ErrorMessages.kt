package app.common

import android.content.res.Resources
import com.app.hero.ui.R

/** Text shown to the user for a failure. */
object ErrorMessages {

    /** The failure's own message, or the generic error text when it has none. */
    fun format(throwable: Throwable, resources: Resources): String =
        throwable.message?.takeIf { it.isNotBlank() } ?: resources.getString(R.string.error_unknown)
}
