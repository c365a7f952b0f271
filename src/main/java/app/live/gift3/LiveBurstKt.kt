/*
 * Turns the burst events of the live page state into on-screen effects. Each new `liveBurst` flow
 * in `LiveViewState` replaces the previous one. Its events are filtered and mapped on the IO
 * dispatcher into either a cached bitmap animation or a web dialog URL. The collector then plays
 * the animation, or shows a single tagged `WebDialogFragment`. A shared counter of open web
 * dialogs triggers `LiveIntent.Retry` once it falls back to zero. `configureWebSettings` supplies
 * a reusable set of WebView defaults.
 */
package app.live.gift3

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebSettings
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.live.LiveManager
import app.live.gift.GiftAnimator
import app.util.DataCache
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import app.live.event.LiveIntent
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.LiveViewState
import com.app.hero.ui.page.live.components.LiveBurstViewModel
import com.app.hero.ui.page.live.utils.LiveAudioSource
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import oa.FeatureFlags

fun LiveActivity.bindLiveBurst(liveViewModel: LiveViewModel) {
    val liveGiftLayout by lazy { findViewById<RelativeLayout>(R.id.gift_animation) }
    val liveBurstViewModel by viewModels<LiveBurstViewModel>()
    // Counts web dialogs that were shown and whose close callback has not yet run. It is shared
    // between the collector and every dialog callback.
    val count = AtomicInteger(0)

    launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
        // Only a change of the `liveBurst` flow itself starts a new inner collection.
        // `transformLatest` then cancels the previous inner flow, so events from a replaced flow
        // stop arriving.
        liveViewModel.pageStateFlow
            .distinctUntilChangedBy { it.liveBurst }
            .transformLatest<LiveViewState, LiveAudioSource> {
                // 只会从最后一个获取数据
                emitAll(it.liveBurst.filterNotNull())
            }.filter {
                // Type 2 events pass only while the feature flag is on. Every other type always
                // passes.
                it.type != 2 || FeatureFlags.liveBurst.isEnabled()
            }.map {
                if (it.type == 2) {
                    // A null URL maps to null, and `filterNotNull` below drops that event.
                    val url = liveBurstViewModel.resolveBurstUrl(it)
                    if (url == null) {
                        null
                    } else {
                        BurstContent.WebView(burst = it, url = url)
                    }
                } else {
                    // A null title becomes an empty string, so both null and blank titles drop the
                    // event.
                    val path = it.title ?: ""
                    if (path.isBlank()) {
                        null
                    } else {
                        // Composes the local file path from the default resource directory, a
                        // separator and the resolved name of the title.
                        val physicalPath = LiveRoomMapper.instance.getDefaultResourcePath(DataCache.instance) + File.separator + LiveRoomMapper.instance.resolveUrl(DataCache.instance, path)
                        val bitmap = LiveManager.getInstance().getCachedBitmap(physicalPath)
                        // 本地没有缓存时下载资源
                        if (bitmap == null) {
                            // The download starts, but this event is still dropped below because
                            // `bitmap` stays null.
                            DataCache.instance.download(path, physicalPath)
                        }
                        if (bitmap == null) {
                            null
                        } else {
                            BurstContent.Picture(it, bitmap)
                        }
                    }
                }
            }.filterNotNull().flowOn(Dispatchers.IO).collect {
                if (it is BurstContent.Picture) {
                    // A new animator is created for each picture. Its callback removes the
                    // finished view only when the message object is a `View`.
                    GiftAnimator(this@bindLiveBurst, liveGiftLayout, it.bitmap).showGift { msg ->
                        msg?.obj?.let { view ->
                            if (view !is View) return@showGift
                            // 动画播放完成移除View(需要切到主线程)
                            launch(Dispatchers.Main) {
                                liveGiftLayout.removeView(view)
                            }
                        }
                    }
                } else if (it is BurstContent.WebView) {
                    // 计数
                    count.incrementAndGet()
                    // 输入状态检查
                    when (it.burst.type) {
                        // Only type 2 events with priority 1 or 2 check for an already open
                        // dialog. Any other priority is shown without that check.
                        2 -> when (it.burst.priority) {
                            1,
                            2 -> {
                                // This tag must match the one passed to `show`, or the lookup will
                                // not find the open dialog.
                                val fragment = supportFragmentManager.findFragmentByTag("LiveBurstWebView")
                                if (fragment != null) {
                                    when (it.burst.priority) {
                                        1 -> {
                                            // Priority 1 yields to the open dialog. Decrementing
                                            // undoes the increment above, so the count stays equal
                                            // to the dialogs that were actually shown.
                                            count.decrementAndGet()
                                            return@collect
                                        }
                                        // Priority 2 replaces the open dialog by dismissing it
                                        // before the new one is shown.
                                        2 -> {
                                            (fragment as? DialogFragment)?.dismiss()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The callback decrements the count. For example, after two dialogs the count
                    // is 2, the first callback leaves 1, and the second reaches 0 and sends
                    // `Retry`.
                    WebDialogFragment(it.url, it.burst.isLooping) {
                        // 还原计数
                        if (count.decrementAndGet() == 0) {
                            liveViewModel.onIntent(LiveIntent.Retry)
                        }
                    }.show(supportFragmentManager, "LiveBurstWebView")
                }
            }
    }
}

/**
 * 关键属性说明
 * textZoom = 100: 元素默认字体大小不会被改变
 * setJavascriptEnabled(true): 允许执行JavaScript (关键)
 * setUseWideViewPort(true) 和 setLoadWithOverviewMode(true): 调整页面以适应WebView宽机视口
 * setAllowFileAccess(true): 启用访问文件
 * setDomStorageEnabled(true): 开启DOM存储功能
 * setCacheMode(WebSettings.LOAD_NO_CACHE): 不使用缓存，只从网络获取数据。
 * setMediaPlaybackRequiresUserGesture(false): 允许自动播放媒体
 */
@SuppressLint("SetJavaScriptEnabled")
inline fun WebSettings.configureWebSettings(noinline action: (WebSettings.() -> Unit)? = null) {
    // Pins text scaling at 100 percent, so page fonts ignore the text size set on the device.
    textZoom = 100
    // 开启javascript支持
    javaScriptEnabled = true
    // 调整页面以适应视口
    useWideViewPort = true
    loadWithOverviewMode = true
    // 允许访问文件
    allowFileAccess = true
    // 开启DOM存储功能
    domStorageEnabled = true
    // 不使用缓存，只从网络获取数据。
    cacheMode = WebSettings.LOAD_NO_CACHE
    // 允许自动播放媒体
    mediaPlaybackRequiresUserGesture = false
    // Runs last, so the caller's block can override any default above, for example by setting its
    // own `cacheMode`. When it is null, only the defaults apply.
    action?.invoke(this)
}
