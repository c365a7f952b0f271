/*
 * Swaps the fragment in the android.R.id.custom container to match the given sing content, with a
 * fade, skipping the swap when FragmentUtils says the current one already matches.
 */
package com.app.hero.ui.page.live

import live.sing.FragmentUtils

/**
 * Fragment switching function
 */
internal fun ContentFragmentSwitcher(activity: LiveActivity, it: LiveSingContent) {
    if (!FragmentUtils.isCurrent(it, activity.supportFragmentManager.findFragmentById(android.R.id.custom))) {
        activity.supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            replace(
                android.R.id.custom,
                FragmentUtils.createFragment(it)
            )
            commit()
        }
    }
}
