/*
 * Turns a song's lyric into an encrypted packet for the OkeLive SDK, and parses lyric data into a
 * type plus non-blank lines. Sharing happens only inside parseAndShareLyric, after LyricManager
 * has parsed the song's lyric file, and is skipped unless the song is the user's own. parseLyric
 * handles received encrypted bytes. In debug mode, for songs that are not the user's own, it also
 * writes the decrypted lyric bytes to a cache file.
 */
package com.app.hero.ui.page.live.utils

import config.AppConfig
import app.coroutine.StorageHelper
import app.coroutine.decryptBufferedSource
import app.coroutine.encryptBytes
import app.data.LyricLine
import app.ids.isSelf
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.LiveRoomMapper
import com.welrafen.okelive.OkeLive
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import app.log.AppLog as AppLogger

/**
 * 歌词共享与解析工具
 */
object LyricShareHelper {

    /**
     * 分享歌词到 OkeLive SDK（加密传输）
     */
    private fun OkeLive.shareLyric(song: LiveSong, lrc: String) {
        if (song.isLyricShareDisabled()) return
        if (song.songType == 4) return
        try {
            val data = lrc.toByteArray()
            val dataLength = data.size
            // An empty lrc string gives zero bytes, so nothing is shared.
            if (dataLength <= 0) {
                AppLogger.i("shareLyric empty data")
                return
            }
            val uid = song.getLiveUid().toInt()

            val out = ByteArrayOutputStream()
            // Payload layout is sharer uid, byte length, lyric bytes, then singer uid, each int
            // big-endian. use closes the sink, which flushes everything into out before
            // toByteArray.
            out.sink().buffer().use {
                it.writeInt(uid)
                it.writeInt(dataLength)
                it.write(data)
                //所属用户uid
                it.writeInt(song.getUid().toInt())
            }
            val encryptedData = out.toByteArray().encryptBytes()
            shareLyric(encryptedData)
        } catch (e: Exception) {
            AppLogger.d(e, "shareLyric")
        }
    }

    // ==================================
    // 歌词解析（接收端）
    // ==================================

    /**
     * 解析接收到的歌词数据
     */
    fun LiveSong.parseLyric(
        aLyric: ByteArray
    ): Pair<Int, List<LyricLine>>? {
        val res = LyricManager().onReceiveLyric(
            aLyric,
            with(LiveRoomMapper) { toSongBean() }
        )
        // Blank lines are dropped, and a null result from onReceiveLyric stays null.
        val result = res?.let { (type, lines) -> Pair(type, filterBlankLines(lines)) }

        if (AppConfig.isDebugMode() && !this.isSelf()) {
            try {
                val lyricFile = File(
                    StorageHelper.cachePath(
                        System.currentTimeMillis().toString() + "_" + this.songType + "_" + this.songName + ".lrc"
                    )
                )

                ByteArrayInputStream(aLyric).source().buffer().decryptBufferedSource().use { source ->
                    source.skip(4) // skip type(4)
                    // Reads the int length prefix, then exactly that many bytes as the file
                    // content.
                    lyricFile.writeBytes(source.readByteArray(source.readInt().toLong()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 解析歌词文件并分享
     */
    fun LiveSong.parseAndShareLyric(
        liveSdk: OkeLive
    ): Pair<Int, List<LyricLine>>? {
        val result = LyricManager().parseLyricFile(with(LiveRoomMapper) { toSongBean() })
        // Sharing runs only when parsing succeeded. The raw lrc text is shared, while the caller
        // gets the type and filtered lines.
        return result?.let { (lrc, type, lines) ->
            liveSdk.shareLyric(this, lrc)
            Pair(type, filterBlankLines(lines))
        }
    }

    // Only the singer shares the song's lyric; the other clients receive it (parseLyric).
    private fun LiveSong.isLyricShareDisabled(): Boolean = !isSelf()

    /** The sharing user: the signed-in user. */
    private fun LiveSong.getLiveUid(): Long = app.ids.CurrentUser.getUserIdLong()

    /** The song's singer. */
    private fun LiveSong.getUid(): Long = uid

    /** 过滤空白歌词行 */
    private fun filterBlankLines(lines: Array<LyricLine?>): List<LyricLine> =
        lines.filterNotNull().filterNot { it.text.isBlank() }
}
