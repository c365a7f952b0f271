/*
 * Holds a question-and-answer song item that Gson fills from either the "h"-prefixed keys or their
 * single-letter alternates, or that the secondary constructor builds from a song record. The
 * private audio URL and version, and the question web zip URL and version, are each paired into a
 * ResourceSpec. loadSongResources passes those specs to a ResourceDownloader in parallel and
 * treats the song as usable only if both loads succeed. It must be called with a CoroutineScope
 * receiver, and its downloads run as async children of that scope.
 */
package com.app.hero.ui.page.live.song

import com.app.hero.model.BaseModel
import com.app.hero.model.ResourceSpec
import com.app.hero.model.ResultException
import com.app.hero.model.SongItem
import app.download2.ResourceDownloader
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers
import util.BaseBindingActivity

/**
 * 问答类歌曲模型
 */
data class SongAIQA(
    /**
     * 歌曲唯一ID
     */
    @field:SerializedName(value = "h1", alternate = ["a"])
    override val songId: String="",
    /**
     * 歌曲名称
     */
    @field:SerializedName(value = "h2", alternate = ["b"])
    override val songName: String="",
    /**
     * 歌手名称
     */
    @field:SerializedName(value = "h3", alternate = ["c"])
    override val songArtist: String="",
    /**
     * 歌曲图标
     */
    @field:SerializedName(value = "h4", alternate = ["d"])
    val songIcon: String="",
    /**
     * 歌曲类型
     */
    override val songType: Int = 8,
    /**
     * 歌词类型
     */
    override val lrcType: Int = 4,
    /**
     * YouTube视频ID
     */
    override val ytVideoId: String= "",
    /**
     * YouTube时间偏移量
     */
    override val ytOffset: Float = 0f,
    /**
     * 备用ytb点位
     */
    override val ytBackup: Int = 0,
    /**
     * 问题网页资源包下载链接
     */
    @field:SerializedName(value = "h10", alternate = ["j"])
    override val questionWebZipUrl: String="",
    /**
     * 问题网页资源包版本号
     */
    @field:SerializedName(value = "h11", alternate = ["k"])
    override val questionWebZipVersion: Int = 0,
    //region 音乐资源相关
    /**
     * 音乐资源请求下载链接
     */
    @field:SerializedName(value = "h5", alternate = ["e"])
    private val songUrl: String="",
    @field:SerializedName(value = "h12", alternate = ["l"])
    private val songVer: Int = 0,
    //endregion
    //region 歌曲相关信息
    /**
     * 歌曲时长
     */
    @field:SerializedName(value = "h7", alternate = ["g"])
    val songTime: String?=null,
    /**
     * 歌曲标签，可空
     */
    @field:SerializedName(value = "h8", alternate = ["h"])
    val songTips: String?=null,
    /**
     * 推荐信息
     */
    @field:SerializedName(value = "h9", alternate = ["i"])
    override val recommend: String?=null,
    /**
     * 是否显示时间（1 为显示）
     */
    @field:SerializedName(value = "h13", alternate = ["n"])
    private val _showTime: Int = 1,
    //endregion
) : BaseModel(), SongItem {

    /**
     * From a song record: [mp3PathOrUrl] is where the song plays from, [specifyTip] its tip and
     * [showTime] 1 to show the time. The record's [lrcUrl] has no place in this model.
     */
    constructor(
        songId: String,
        songName: String,
        songArtist: String,
        songIcon: String,
        questionWebZipUrl: String,
        questionWebZipVersion: Int,
        mp3PathOrUrl: String,
        recommend: String?,
        songTime: String?,
        specifyTip: String?,
        lrcUrl: String?,
        showTime: Int,
    ) : this(
        songId = songId,
        songName = songName,
        songArtist = songArtist,
        songIcon = songIcon,
        questionWebZipUrl = questionWebZipUrl,
        questionWebZipVersion = questionWebZipVersion,
        songUrl = mp3PathOrUrl,
        songTime = songTime,
        songTips = specifyTip,
        recommend = recommend,
        _showTime = showTime,
    )

    /**
     * Time display is on only when _showTime is exactly 1. The default is 1, so a record without
     * the key shows the time, while 0 or 2 hides it.
     */
    override val isShowTimeEnabled: Boolean
        get() {
            return 1 == _showTime
        }

    // 暴露 resources 字段
    val songUrlSource: ResourceSpec
        get() = ResourceSpec(songUrl, songVer)

    /**
     * The getter builds a new ResourceSpec on every access from the current URL and version. An
     * unset record yields an empty URL with version 0.
     */
    val questionWebZipSource: ResourceSpec
        get() = ResourceSpec(
            questionWebZipUrl,
            questionWebZipVersion
        )

    /**
     * 并行加载所有资源，统一错误处理
     */
    suspend fun CoroutineScope.loadSongResources(
        repository: ResourceDownloader,
    ) {
        // 并行启动所有下载任务，等待全部完成
        val results = awaitAll(
            // 歌曲音频资源
            async(Dispatchers.IO) {
                // Only the audio load passes the two BaseBindingActivity tags, both derived from
                // this model. The web zip load below uses the single-argument overload.
                repository.loadResource(
                    songUrlSource,
                    BaseBindingActivity.primaryTag(this@SongAIQA),
                    BaseBindingActivity.backupTag(this@SongAIQA)
                )
            },
            // 问题网页资源包
            async(Dispatchers.IO) {
                // This load runs at the same time as the audio load. awaitAll suspends until both
                // finish, and if either deferred throws, awaitAll rethrows that exception as it
                // is, so no ResultException is raised in that case.
                repository.loadResource(questionWebZipSource)
            }
        )
        // 检查是否所有结果均成功
        val allSuccess = results.all { result ->
            with(ResourceDownloader) { result.isSuccess() }
        }
        // results always holds two entries in launch order. A single result that does not report
        // success, from either the audio or the zip, fails the whole load.
        if (!allSuccess) {
            throw ResultException(cause = IllegalArgumentException("资源加载失败，无法排麦"))
        }
    }
}
