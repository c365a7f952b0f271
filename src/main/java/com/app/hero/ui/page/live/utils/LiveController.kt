package com.app.hero.ui.page.live.utils

/**
 * The room controller under the name the live pages and their factories use: it is
 * [OkeLiveController], which the room SDK (OkeLiveSdk) implements.
 */
interface LiveController : OkeLiveController
