/*
 * Turns a failure into a Failed page state, replacing whatever state the page held. The
 * throwable's error code decides whether the original error is kept or wrapped with a localized
 * message.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ResultException
import com.app.hero.model.getErrorCode
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.ActionState
import kotlinx.coroutines.flow.update

class ErrorHandler(private val model: LiveViewModel) : suspend (Throwable) -> Unit {
    override suspend fun invoke(p1: Throwable) {
        val throwable = p1
        model.getMutablePageState().update<ActionState> { old ->
            val errorCode = throwable.getErrorCode()
            // Codes 2 and 3 are replaced by a localized "not enough balance" error
            val error = if (errorCode != null && (errorCode == 2 || errorCode == 3)) {
                // Code 2 picks the coin string and code 3 the diamond string; the original
                // throwable is still passed into the new exception, and any other or null code
                // keeps it unchanged.
                val message = model.getStringById(
                    if (errorCode == 2)
                        R.string.enter_live_lack_coin
                    else
                        R.string.enter_live_lack_diamond
                )
                ResultException(
                    errorCode, message, throwable
                )
            } else {
                throwable
            }

            ActionState.Failed(error)
        }
    }
}
