/*
 * View that combines YouTubePlayerView2 behaviour with the LiveMicMarker type and adds no members
 * of its own.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import app.youtube.player.YouTubePlayerView2

class LiveOverlayView(context: Context) : YouTubePlayerView2(context), LiveMicMarker
