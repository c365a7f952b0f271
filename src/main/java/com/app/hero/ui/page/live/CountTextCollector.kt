/*
 * Shows each song count it receives as plain decimal text, so 12 becomes "12" in songCountText.
 */
package com.app.hero.ui.page.live

internal class CountTextCollector(private val activity: LiveActivity) : suspend (Int) -> Unit {
    override suspend fun invoke(value: Int) {
        activity.userBinding.run {
            fun emitCount(count: Int) {
                songCountText.text = count.toString()
            }

            emitCount(value)
        }
    }

}
