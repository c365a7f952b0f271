/*
 * Writes a seconds count into the song time view as minutes and seconds through time_format, then
 * marks the view selected.
 */
package com.app.hero.ui.page.live.singContent

import app.live.binding.SongInfoBinding
import com.app.hero.ui.R

internal class TimeTextUpdater constructor(
    private val binding: SongInfoBinding,
    private val fragment: LiveSingContentBaseFragment
) {

    suspend fun updateTime(seconds: Int) {
        binding.songTime.text =
            fragment.getString(
                R.string.time_format,
                seconds / 60,
                seconds % 60
            )
        binding.songTime.isSelected = true
    }
}
