package com.app.hero.ui.page.live

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding

/** Keeps [views] clear of the status bar: each is padded by the top inset it receives. */
internal fun applyWindowPadding(vararg views: View) {
    views.forEach { view ->
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
            insets
        }
    }
}

/** Shows or hides the room's bottom bar (hidden while the gift panel is up). */
internal fun LiveActivity.setBottomBarVisible(visible: Boolean) {
    getBinding().bottomAppBar.root.isVisible = visible
}
