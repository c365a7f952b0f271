package com.app.hero.ui.page.live.utils

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import app.data.LyricLine
import app.live.gift3.FontScaler

/**
 * The lyric of the song on the mic, on the room's stage: the line being sung at the play position
 * and the line after it.
 */
class LiveLyricView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs), FontScaler {

    private val baseTextSize = textSize
    private var lines: List<LyricLine> = emptyList()
    private var lineIndex = -1

    /** Status 4 is a song that has ended: nothing of it is shown. */
    fun bindSong(status: Int?, lines: List<LyricLine>) {
        this.lines = if (status == 4) emptyList() else lines
        lineIndex = -1
        text = null
    }

    fun hasLyric(): Boolean = lines.any { !it.text.isNullOrEmpty() }

    /** [position] in seconds from the start of the song. */
    fun setProgress(position: Float) {
        val millis = (position * 1000).toLong()
        val index = lines.indexOfLast { it.startTime <= millis }
        if (index == lineIndex) return
        lineIndex = index
        text = listOfNotNull(lines.getOrNull(index)?.text, lines.getOrNull(index + 1)?.text)
            .joinToString("\n")
    }

    override fun setFontScale(scale: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale)
    }
}
