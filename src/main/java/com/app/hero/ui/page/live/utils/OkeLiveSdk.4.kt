package com.app.hero.ui.page.live.utils

import com.app.hero.model.AnimType
import com.app.hero.model.GSON
import com.app.hero.model.RoomUser
import com.app.hero.model.ServerMsgType
import com.app.hero.model.toJson
import com.app.hero.ui.page.live.LiveRoomMapper
import com.welrafen.kaudio.KAudio
import crypto.decryptTo
import debug.DebugConfig
import entrance.EntranceInfo
import java.io.File
import java.net.URLEncoder
import kotlin.random.Random
import kotlinx.coroutines.withContext
import com.app.hero.ui.page.live.utils.PlayerCallback
import songcache.SongCachePaths

/**
 * 核心控制器：对接 OkeLive 事件并调度 UIItem 流与音频引擎。
 */
class OkeLiveSdk(
    private val songEventListener: SongEventListener,
    private val coroutineElement: kotlinx.coroutines.l0_2,
) : LiveListenerAdapter(), LiveController, SongEventListener by songEventListener,
    VolumeController, PlayerCallback, KAudio.HeadSetStateListener, PlayerStateListener {

    private var youTubeManager: YouTubeManager? = null

    /**
     * Initialisation is not synchronised, so the first access must always come from a single
     * thread.
     */
    private val cacheLoader: CacheLoader by lazy(LazyThreadSafetyMode.NONE) { CacheLoader(getContext()) }

    private val configLoader: ConfigLoader by lazy(LazyThreadSafetyMode.NONE) { ConfigLoader(getContext()) }

    private suspend fun createYouTubeManager(song: RoomSong): YouTubeManager =
        withContext(kotlinx.coroutines.e1_2.c()) {
            YouTubeManager.create(getContext(), song, liveSdk, userState.userInfo())
        }

    private fun dispatchMessage(message: LiveMessage) {
        // Messages that arrive before the room is joined are dropped, not queued.
        if (!liveState().room.isJoined) return
        launchCoroutine { handleMessage(message) }
    }

    private fun RoomSong.resolvePlayPath(): String {
        val path: String
        if (sourceType == 8) {
            // Cached songs of this type are decrypted into the play file first
            val source = SongCachePaths.cachedPath(this)
            path = SongCachePaths.playPath()
            File(source).decryptTo(File(path))
        } else {
            val track = LiveRoomMapper.toTrack(this)
            path = playerService().prepare(track)
        }
        return path
    }

    private fun fillUserId(message: LiveMessage, usrId: Long): LiveMessage {
        // The order matters. A message that gets its userId filled in never has fromUserId filled
        // as well. When usrId is zero or negative, the message is passed through untouched.
        var result = when {
            usrId <= 0L -> message
            (message.serverMsgType == ServerMsgType.AI_QA && message.userId.isNullOrEmpty()) ||
                    message.userId == "0" -> message.copy(userId = usrId.toString())
            message.fromUserId == null -> message.copy(fromUserId = usrId.toString())
            else -> message
        }
        // In test mode, messages are randomly replaced by and decorated as card messages
        if (!DebugConfig.isTestMode()) return result
        // Roughly 3 in 10 messages are swapped for a card message: 10 possible values, and only 0
        // to 2 pass.
        if ((0..9).random(Random) < 3) {
            // Five outcomes. Value 0 falls to the else branch, so that card is picked as often as
            // each of the others.
            val json = when ((0..4).random(Random)) {
                1 -> "{\"msgContent\":\"\u73ca\u745a\u536b\u58eb\u5361\",\"serverMsgType\":3,\"type\":0}"
                2 -> "{\"msgContent\":\"\u6d77\u9f9f\u5de1\u6e38\u5361\",\"serverMsgType\":3,\"type\":0}"
                3 -> "{\"msgContent\":\"\u51b0\u6e0a\u730e\u624b\u5361\",\"serverMsgType\":3,\"type\":0}"
                4 -> "{\"msgContent\":\"\u864e\u9cb8\u9738\u738b\u5361\",\"serverMsgType\":3,\"type\":0}"
                else -> "{\"msgContent\":\"\u6d6e\u6e38\u661f\u5c18\u5361\",\"serverMsgType\":3,\"type\":0}"
            }
            // If the card JSON fails to parse, the error is logged and the message filled in above
            // is returned undecorated.
            result = runCatching<LiveMessage> { GSON.fromJson(json, LiveMessage::class.java) }
                .onFailure { wn.a_2.a.d(it, "fromJsonSafely") }
                .getOrNull() ?: return result
        }
        val content = result.msgContent ?: return result
        val cardNames = arrayOf(
            "\u6d6e\u6e38\u661f\u5c18\u5361", "\u73ca\u745a\u536b\u58eb\u5361",
            "\u6d77\u9f9f\u5de1\u6e38\u5361", "\u51b0\u6e0a\u730e\u624b\u5361",
            "\u864e\u9cb8\u9738\u738b\u5361"
        )
        // Only content that contains one of these names gets an animation. The first match sets
        // the image number, which is one-based, so index 0 gives c1.png.
        val index = cardNames.indexOfFirst { content.contains(it) }.takeIf { it >= 0 } ?: return result
        val animConfig = buildMap {
            put("a", "0")
            put("b", "0")
            put("c", "")
            put("d", "http://cdn.example/android_apk/temp/KLiveTest/card.zip")
            put("d", "http://cdn.example/android_apk/temp/KLiveTest/card_web.zip")
            put("d", "http://cdn.example/android_apk/temp/KLiveTest/room_catch_card3.zip")
            put("h", URLEncoder.encode("id=1&cardId=1&isCatch=false&msg=cscs&roomId=57764", "UTF-8"))
            put("type", "2")
            put("e", "")
            put("f", "3")
            put("g", "1")
            put("h", "img=c" + (index + 1) + ".png")
        }
        return result.copy(animType = AnimType.Burst, animConfig = animConfig.toJson())
    }

    private fun buildEntranceInfo(roomUser: RoomUser): EntranceInfo? {
        val levelInfo = levelInfoOf(roomUser.level)
        // A null result means no entrance effect: the level is hidden, not positive, or has no
        // effect URL.
        return if (!levelInfo.isHidden && levelInfo.level > 0 && levelInfo.effectUrl.isNotEmpty()) {
            EntranceInfo(roomUser.userName, roomUser.userAvatar, levelInfo.title, levelInfo.effectUrl)
        } else {
            null
        }
    }

    private fun startWorkers() {
        // Runs the queued scripts one after another
        launchCoroutine {
            // This loop ends only when the channel is closed. Scripts run one at a time in this
            // coroutine, so a slow script holds back the ones after it.
            for (script in scriptChannel) {
                script(this)
            }
        }
        launchJob {
            cacheLoader.preload()
            // The audio listener is attached only after preloading completes.
            getAudioEngine().addListener(audioListener)
        }
        startTasks()
    }

    private fun startTasks() {
        for (kind in arrayOf(0, 1, 2, 3, 100, 101)) {
            launchCoroutine { runStartupTask(kind) }
        }
    }

    private fun handleNotice(message: LiveMessage) {
        val notice = message.body as? LiveNoticeItem ?: return
        if (!message.msgContent.isNullOrEmpty()) {
            showChatMessage(message)
        }
        val type = notice.type
        if (type != null && type == 1 && notice.url.isNotEmpty()) {
            showNotice(notice)
        }
        // The notice is emitted even when it is not shown as a popup.
        launchCoroutine { uiItemFlow.b(notice) }
    }

    private fun emitResource(resource: LiveItem.Resource) {
        if (resource.name.isNotEmpty() && resource.url.isNotEmpty()) {
            launchCoroutine { uiItemFlow.b(resource) }
        }
    }

    private fun dispatchJson(message: LiveMessage) {
        val json = message.payloadJson ?: return
        launchCoroutine {
            // Stops at the first handler that consumes the event
            for (handler in eventHandlers) {
                if (handler.handle(LiveEvents.Event.Json(json))) break
            }
        }
    }

    private fun emitText(message: LiveMessage) {
        if (!message.msgContent.isNullOrEmpty()) {
            launchCoroutine { uiItemFlow.b(LiveTextItem(message.msgContent)) }
        }
    }
}
