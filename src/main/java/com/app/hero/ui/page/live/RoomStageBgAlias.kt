package com.app.hero.ui.page.live

// The stage background model, under the spelling its screen callers import.
typealias RoomStageBg = RoomStageBG

// The same model as the stage info the decorate preview and the view state extractor name.
typealias StageInfo = RoomStageBG
