/*
 * Declares an empty interface that adds no members or behavior.
 */
package com.app.hero.ui.page.live.utils

interface LiveMicMarker {

}
