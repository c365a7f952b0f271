/*
 * Supplies a fresh copy-on-write set for live listeners on every call.
 */
package com.app.hero.ui.page.live.utils

import java.util.concurrent.CopyOnWriteArraySet

internal object ListenerSetFactory : () -> CopyOnWriteArraySet<LiveListeners.Listener> {
    override fun invoke(): CopyOnWriteArraySet<LiveListeners.Listener> {
        return CopyOnWriteArraySet()
    }
}
