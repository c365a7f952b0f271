/*
 * Function object that is true only for LiveSingContent.NoContent.
 */
package com.app.hero.ui.page.live

/**
 * Type checking function
 */
internal object SingContentTypeCheck : (LiveSingContent) -> Boolean {
    override fun invoke(content: LiveSingContent) = content is LiveSingContent.NoContent
}
