/*
 * Holds one page of music items and its next page number; the defaults give an empty page 0.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.model.PagedList
import music.MusicItem

data class HostMusicList(
    override val data: List<MusicItem> = emptyList(),
    override val nextPage: Int = 0
) : PagedList<MusicItem>()
