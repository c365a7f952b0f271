/*
 * Fetches the room's banner config and feeds it to the banner it extends. A refresh posted with
 * scheduleRefresh calls the room API on a new thread when the activity is alive. It then parses
 * the JSON into adInfo and posts bindAdData to the UI thread.
 */
package app.live.adpoint

import androidx.constraintlayout.widget.ConstraintLayout
import app.api.RoomApi
import app.chorus.download.UserSession
import app.util.Logger
import com.app.hero.ui.live.LiveMainActivity
import org.json.JSONObject

class AdPointLoader(parentView: ConstraintLayout, private val liveActivity: LiveMainActivity) :
    AdPointBanner(parentView, liveActivity) {

    override val activity: LiveMainActivity
        get() = liveActivity

    // 解析广告配置 JSON 并返回 AdPointConfig
    private fun parseAdInfo(jsonStr: String): AdPointConfig? {
        // Returns null unless o is 0, a, b and c are present and at least one item parses. getInt
        // and getString throw on missing keys, so d, e and each item's a, b and c are required
        // too. An interval under 1000 ms becomes 1000, e.g. b=400 gives 1000.
        try {
            Logger.log("AdPoint", "adData:$jsonStr")
            val root = JSONObject(jsonStr)
            if (!root.isNull("o") && root.getInt("o") == 0 &&
                !root.isNull("a") && !root.isNull("b") && !root.isNull("c")
            ) {
                val info = AdPointConfig()
                info.baseUrl = root.getString("a")
                var interval = root.getInt("b")
                if (interval < 1000) {
                    interval = 1000
                }
                info.intervalMs = interval
                info.hideDelay = root.getInt("d")
                info.showDelay = root.getInt("e")

                val items = root.getJSONArray("c")
                val count = items.length()
                for (i in 0 until count) {
                    val obj = items.getJSONObject(i)
                    val item = AdPointItem()
                    item.id = obj.getInt("a")
                    item.imageUrl = obj.getString("b")
                    item.linkUrl = obj.getString("c")
                    info.items.add(item)
                }
                if (info.items.size > 0) {
                    return info
                }
            }
        } catch (e: Exception) {
            // ignore parse errors
        }
        return null
    }

    private fun refreshIfActive() {
        if (isActive()) {
            startLoading()
        }
    }

    /**
     * Shares slideHandler with auto-advance, so clearing that handler also drops a pending
     * refresh.
     */
    fun scheduleRefresh(delayMs: Int) {
        slideHandler.postDelayed(
            { this.refreshIfActive() },
            delayMs.toLong()
        )
    }

    // 启动后台线程加载广告数据
    private fun startLoading() {
        Thread { loadAdDataInBackground() }.start()
    }

    /**
     * A failed request or empty reply keeps adInfo; an unparsable one sets it to null and binds
     * nothing.
     */
    private fun loadAdDataInBackground() {
        var resp: String? = ""
        try {
            resp = RoomApi().loadKtvRoomAd(activity.roomInfo.roomId, UserSession.getInstance().getSessionId())
        } catch (e: Exception) {
            // ignore request errors
        }
        Logger.log("adPoint", "loadAdData res:$resp")

        if (resp != null && resp.isNotEmpty()) {
            adInfo = parseAdInfo(resp)
            if (!isActive()) {
                return
            }
            if (adInfo != null) {
                activity.runOnUiThread { applyAdInfoOnUi() }
            }
        }
    }

    private fun applyAdInfoOnUi() {
        bindAdData(adInfo!!)
    }
}
