package dialog

import android.content.Context
import com.app.hero.model.ResultException
import com.app.hero.ui.R
import exception.NetworkException
import java.io.IOException

/**
 * Text a prompt shows for [cause]: the server's message for a failed request, the network error
 * text when the server could not be reached, else the cause's own message; empty when there is none.
 */
fun fromThrowable(cause: Throwable, context: Context): String = when (cause) {
    is ResultException -> cause.message.orEmpty()
    is NetworkException, is IOException -> context.getString(R.string.net_error)
    else -> cause.message.orEmpty()
}
