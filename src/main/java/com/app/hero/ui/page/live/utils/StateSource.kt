/*
 * Declares the readiness and pause flags for implementers to supply as read-only properties.
 */
package com.app.hero.ui.page.live.utils

/**
 * 提供只读状态查询
 */
interface StateSource {
    val isReady: Boolean
    val isPaused: Boolean
}
