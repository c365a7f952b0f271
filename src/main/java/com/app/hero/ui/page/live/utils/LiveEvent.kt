package com.app.hero.ui.page.live.utils

/**
 * What the room's event flow (OkeLiveController.observeEvents) carries: events of unrelated kinds
 * (AIQAAction, CarAnimation, RoomConfig, LiveItem) that collectors pick by type with
 * filterIsInstance.
 */
typealias LiveEvent = Any
