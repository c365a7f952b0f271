package com.app.hero.ui.page.live.utils

/** The linked-mic role under the name the mic sheet uses: it is [LinkRole]. */
typealias LmRole = LinkRole
