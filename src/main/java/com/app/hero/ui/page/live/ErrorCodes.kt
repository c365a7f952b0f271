package com.app.hero.ui.page.live

import com.app.hero.model.ResultException

/** The server's result code of a failed request, or null for other failures. */
fun Throwable.getErrorCode(): Int? = (this as? ResultException)?.code
