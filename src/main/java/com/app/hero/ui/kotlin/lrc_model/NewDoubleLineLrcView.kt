/*
 * Shows lyrics as two alternating single-line rows, with the first row aligned to the start and
 * the second to the end, and fills a karaoke-style highlight across whichever row is playing.
 * setLyricParser stores the parser and font size and creates the rows. updateLyricsForTime then
 * asks the parser for the pair of lines at a given millisecond and decides which row is active.
 * upLine and downLine remember which lyric each row holds, so a line stays in the same row across
 * updates while the other row is preloaded with the next one. Each update and reset does its view
 * work through runOnMain.
 */
package com.app.hero.ui.kotlin.lrc_model

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import app.data.LrcParser
import app.data.LyricLine
import app.ui.highlight.HighlightTextView
import util.Logger
import app.util.runOnMain

class NewDoubleLineLrcView(context : Context , attrs : AttributeSet) : LinearLayout(context,attrs){
    private var upTextView : HighlightTextView? = null
    private var downTextView : HighlightTextView? = null
    /**
     * The lyric each row currently holds; when both are null, the next update seeds them from the
     * parser's pair.
     */
    private var upLine : LyricLine? = null
    private var downLine : LyricLine? = null
    private var lyricParser : LrcParser? = null
    private var currentTime =  0L

    /**
     * Read only when a row is created, so changing it after the rows exist does not resize them.
     */
    private var fontSize = 24//默认

    /**
     * Creates each row only if it is missing, so calling this on every update adds no extra views.
     */
    private fun createTextViews(){
        if(upTextView == null){
            upTextView = HighlightTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0,
                    1f
                ).apply {
                    gravity = Gravity.START
                }
                setTextColor(Color.WHITE)
                setShadowLayer(3f,0.1f,0.1f,Color.BLACK)
                isSingleLine = true
            }
            addView(upTextView)
        }

        if(downTextView == null){
            downTextView = HighlightTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0,
                    1f
                ).apply {
                    gravity = Gravity.END
                }
                setTextColor(Color.WHITE)
                setShadowLayer(3f,0.1f,0.1f,Color.BLACK)
                isSingleLine = true
            }
            addView(downTextView)
        }
    }


    fun setLyricParser(lyricParser : LrcParser,fontSize : Int){
        this.fontSize = fontSize
        this.lyricParser = lyricParser
        runOnMain {
            createTextViews()
        }
    }


    /**
     * 时间单位毫秒
     * */
    fun updateLyricsForTime(timeMills : Long){
        runOnMain {
            // A time of zero empties both rows and forgets their lines, so the pair is seeded
            // again below.
            if(timeMills == 0L){
                upLine = null
                downLine = null
                upTextView?.text = ""
                downTextView?.text = ""
            }
            createTextViews()
            currentTime = timeMills
            lyricParser?.let { lyric ->

                val curLine = lyric.getDulLineByTimeEx(currentTime)

                curLine?.let {

                    // Seeds the rows from the parser's pair: the first entry goes to the upper row
                    // and the second to the lower row.
                    if(upLine == null && downLine == null){
                        upLine = it[0]
                        downLine = it[1]

                        Logger.kLog("upLine    ${upLine?.text}    downLine    ${downLine?.text}")
                    }

                    // The upper row is active while the pair's first line is the one it holds and
                    // that line's end time has not passed; otherwise the lower row is treated as
                    // playing.
                    if(upLine != null && downLine != null){

//                        例如 01-10 有歌词  01-20有歌词  01-26 有歌词   这个可以轻易的用时间来判断
                        if(curLine[0].startTime == upLine!!.startTime && timeMills <= curLine[0].endTime){
                            if(upTextView?.text != upLine?.text){
                                upTextView?.text = upLine?.text
                            }


                            // Progress through the line, with 200 ms taken off its duration so the
                            // fill completes early: a start of 10000, duration of 2200 and time of
                            // 11000 give 1000/2000 = 0.5.
                            var d = (timeMills.toFloat() - upLine!!.startTime)/(upLine!!.duration - 200)

                            // Both rows are cleared first so only the active row shows a fill; a
                            // progress outside (0, 1] leaves both rows empty.
                            clearHighlight(upTextView)
                            clearHighlight(downTextView)

                            if (d > 0f && d <= 1f){
                                applyHighlightRatio(upTextView,d)
                            }

                            // Loads the pair's second line into the idle lower row, so the next
                            // lyric is already shown while the upper one plays.
                            if(curLine[1] != upLine){
                                downLine = curLine[1]

                                if(downTextView?.text != downLine?.text){
                                    downTextView?.text = downLine?.text
                                }
                            }
                        }else{
                            if(downTextView?.text != downLine?.text){
                                downTextView?.text = downLine?.text
                            }

                            var d = (timeMills.toFloat() - downLine!!.startTime)/(downLine!!.duration - 200)

                            clearHighlight(upTextView)
                            clearHighlight(downTextView)

                            if (d > 0f && d <= 1f){
                                applyHighlightRatio(downTextView,d)
                            }

                            // Mirror case: the idle upper row takes the pair's second line.
                            if(curLine[1] != downLine){
                                upLine = curLine[1]

                                if(upTextView?.text != upLine?.text){
                                    upTextView?.text = upLine?.text
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun applyHighlightRatio(highlightText : HighlightTextView?, progress : Float) {
        highlightText?.highlightRatio = progress
    }

    private fun clearHighlight(highlightText : HighlightTextView?) {
        highlightText?.highlightRatio = 0f
    }


    /**
     * Forgets the remembered lines and clears the text, so the update that follows seeds the rows
     * afresh at curTime.
     */
    fun resetLyrics(curTime : Long){
        runOnMain {
            upLine = null
            downLine = null
            upTextView?.text = ""
            downTextView?.text = ""

            updateLyricsForTime(curTime)
        }
    }
}
