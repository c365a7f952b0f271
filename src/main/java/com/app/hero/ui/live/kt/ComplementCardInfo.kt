/*
 * Immutable holder for a card's title, count, alert text, link URL and button text; toString lists
 * every property in declaration order.
 */
package com.app.hero.ui.live.kt

data class ComplementCardInfo(val taskTitle : String, val taskCount: Int, val taskAlert : String, val taskUrl : String, val buttonTitle : String)
{
    override fun toString(): String {
        return "ComplementCardInfo(taskTitle=$taskTitle, taskCount=$taskCount, taskAlert=$taskAlert, taskUrl=$taskUrl, buttonTitle=$buttonTitle)"
    }
}
