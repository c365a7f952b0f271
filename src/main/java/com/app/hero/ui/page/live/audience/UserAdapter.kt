package com.app.hero.ui.page.live.audience

/** The paged user rows (avatar, level, name) under the name the priority screen uses. */
typealias UserAdapter = AudienceAdapter2
