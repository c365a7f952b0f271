/*
 * Room song link played over HTTP, adding nothing to RoomSongLink.
 */
package com.app.hero.ui.page.live.utils

import android.net.Uri

class HttpStreamSource(uri: Uri) : RoomSongLink(uri)
