package com.app.hero.ui.page.live

// The stage background model, under the spelling its screen callers import.
typealias RoomStageBg = RoomStageBG
