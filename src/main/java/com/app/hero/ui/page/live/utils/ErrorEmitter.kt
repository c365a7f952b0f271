/*
 * Pushes one throwable into the SDK's error state when invoked.
 */
package com.app.hero.ui.page.live.utils

/** Emit an error */
internal class ErrorEmitter(
    private val sdk: OkeLiveSdk,
    private val e: Throwable,
) {
    suspend operator fun invoke() = sdk.errorState.emit(e)
}
