/*
 * Describes the web resources for two AI question-answer pages: a song game and a song book. Each
 * variant supplies bundled asset URLs for its loading and error pages, an index entry, a page name
 * and an app key. Each also builds a ResourceSpec that points at its downloadable web zip and
 * version.
 */
package com.app.hero.ui.page.live.utils

import app.ids.isSelf
import com.app.hero.model.LiveSong
import com.app.hero.model.ResourceSpec
import com.app.hero.ui.page.live.LiveInfo

interface AIQAWebRes {
    val loadingPage: String
    val errorPage: String
    val index: String
    val pageName: String
    val appKey: String

    fun toWebInfo(): ResourceSpec

    /**
     * Delegating LiveSong to song lets questionWebZipUrl and questionWebZipVersion read the song's
     * own values.
     */
    class Game(song: LiveSong) : AIQAWebRes, LiveSong by song {
        override val loadingPage: String
            get() = "LoadingIndicator".toLoadingPageUrl()
        override val errorPage: String
            get() = "ErrorIndicator".toLoadingPageUrl()
        override val index: String
            get() = if (isSelf) "player" else "listen"
        override val pageName: String
            get() = "game"
        override val appKey: String
            get() = "5p4tSSVuT9czkxyjeEF6tb"


        /**
         * A null zip URL becomes an empty string, while the version passes through unchanged.
         */
        override fun toWebInfo(): ResourceSpec = ResourceSpec(questionWebZipUrl ?: "", questionWebZipVersion)
    }



    /**
     * As a data class, two SongBook values are equal when their info values are equal.
     */
    data class SongBook(private val info: LiveInfo) : AIQAWebRes {
        override val loadingPage: String
            get() = "SongHomeLoadingIndicator".toLoadingPageUrl()
        override val errorPage: String
            get() = "SongHomeErrorIndicator".toLoadingPageUrl()
        override val index: String
            get() = "index"
        override val pageName: String
            get() = "song_book"
        override val appKey: String
            get() = "Zr4vdeBfCAQSJ3GARrXH5F"


        override fun toWebInfo(): ResourceSpec = ResourceSpec(info.addSongResUrl, info.addSongResVer)
    }

    companion object {
        private fun String.toLoadingPageUrl(): String = "file:///android_asset/WebInfo/loading/$this.html"
    }
}
