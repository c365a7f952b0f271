package com.app.hero.ui.page.live

import config.MeInfo

/** The signed-in user's own page (GetMeInfo), as the room's model flows name it. */
typealias Me = MeInfo
