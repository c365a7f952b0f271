/*
 * Wraps the system clipboard and sends pasted code text to a server. Every clipboard access goes
 * through withClipboardManager, which runs its block via runOnMain and passes the
 * ClipboardManager, or null on failure. copyText labels its clip with checkCodeKey, so
 * readClipboard can tell this app's own copies apart through checkClipLabel. verifyCodeAsync runs
 * verifyCode on a new thread, and a successful reply reports true and forwards the returned
 * address to WebViewController.
 */
package app.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.AppUtils
import app.util.Logger
import app.util.getNullValue
import app.util.parseJsonObject
import app.util.runOnMain
import app.util.toUtf8String
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.webview.WebViewController
import com.welrafen.kcrypt.KCryptor

object ClipboardHelper {

    @JvmStatic
    fun copyText(content: String?) {
        withClipboardManager { clipboard ->
            if (clipboard != null && content != null) {
                // The clip label is checkCodeKey, which checkClipLabel compares with the
                // description label to recognise copies made by this app.
                val item = TaggedClipItem(content, checkCodeKey)
                val clip = ClipData(checkCodeKey, arrayOf("text/plain"), item)
                clipboard.setPrimaryClip(clip)
                Logger.kLog("clipboard   ${clipboard.primaryClip?.itemCount}")
            }
        }
    }

    @JvmStatic
    fun readClipboard(skipSelfCopy: Boolean, action: ((String?) -> Unit)) {
        Logger.kLog("读取剪贴板 read")
        withClipboardManager { clipboard ->
            if (clipboard == null) return@withClipboardManager

            // action may never run here: a null clipboard returns at once, and a null primaryClip
            // goes on to checkClipLabel, which then returns without calling back.
            val clipData = clipboard.primaryClip
            // An existing clip with no items reports the value of getNullValue() instead of text.
            if (clipData != null && clipData.itemCount == 0) {
                action(getNullValue())
                return@withClipboardManager
            }

            checkClipLabel { matched ->
                if (skipSelfCopy && matched) {
                    // With skipSelfCopy set and a matching label, action receives this fixed
                    // notice string, not the clipboard text.
                    action("自身APP复制,不做处理")
                    return@checkClipLabel
                }
                // Only the first item is read, and its text is passed on as a plain String.
                action(clipboard.primaryClip?.getItemAt(0)?.text?.toString())
            }
        }
    }

    @JvmStatic
    fun verifyCodeAsync(codeText: String, block: (Boolean) -> Unit) {
        // block runs on this new thread, not the main thread.
        Thread { verifyCode(codeText, block) }.start()
    }

    @JvmStatic
    fun clearClipboard() {
        withClipboardManager { clipboard ->
            clipboard ?: return@withClipboardManager
            // API 28 and later can clear the clip, and older versions overwrite it with an empty
            // plain-text clip instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Logger.kLog("清理剪贴板")
                clipboard.clearPrimaryClip()
                return@withClipboardManager
            }

            val clip = ClipData.newPlainText("", "")
            clipboard.setPrimaryClip(clip)
        }
    }

    private fun verifyCode(codeText: String, block: (Boolean) -> Unit) {
        Logger.kLog("解析口令:$codeText")
        val httpClient = HttpClientUtil()
        try {
            val codeUrl = UrlConfig.getUrlForPath(ApiEndpoint.POST_K_CODE)
            val payload = ArrayList<Any>()
            payload.add(codeText)
            val plainBytes = AppUtils.buildSendPayload(payload)
            // The request body is the encrypted form of the payload built from a one-element list
            // holding the code text.
            val requestBytes = KCryptor.encrypt(plainBytes)
            var raw = httpClient.sendPostForBytes(codeUrl, requestBytes)
            // Only replies that isEncrypted recognises are decrypted, and the others are read as
            // UTF-8 as they are.
            if (raw != null && KCryptor.isEncrypted(raw)) {
                raw = KCryptor.decrypt(raw)
            }
            val responseJson = raw.toUtf8String()
            // An empty body or a missing "o" ends quietly without calling block.
            if (responseJson.isEmpty()) return

            val json = parseJsonObject(responseJson)
            Logger.kLog("JSONObject  json  $json")
            if (json.isNull("o")) return
            // 结果码不是 "1" 或没有字符串类型的地址时，按失败处理
            if ("1" != json.getString("o") || json.isNull("a") || json.get("a") !is String) {
                // For example, {"o":"0","m":""} takes the fallback reason, and the catch below
                // only logs the exception, so block never receives false.
                val reason = if (json.isNull("m") || json.get("m") !is String) {
                    "数据加载失败"
                } else {
                    val message = json.getString("m")
                    if (message.isEmpty()) "数据加载失败" else message
                }
                throw Exception(reason)
            }

            val url = json.getString("a")
            if (url.isNotEmpty()) {
                // block(true) runs before the address is dispatched, and an empty "a" triggers
                // neither call.
                block(true)
                WebViewController.dispatchWebMessage(url, null)
            }
        } catch (e: Exception) {
            Logger.kLog("K口令上传异常   $e")
        }
    }

    @JvmStatic
    private fun checkClipLabel(callback: (Boolean) -> Unit) {
        withClipboardManager { clipboard ->
            if (clipboard == getNullValue()) {
                callback(false)
                return@withClipboardManager
            }

            val clipData = clipboard?.primaryClip ?: return@withClipboardManager
            callback(clipData.description?.label == checkCodeKey)
        }
    }

    @JvmStatic
    private fun withClipboardManager(action: (ClipboardManager?) -> Unit) {
        runOnMain {
            // If anything here throws, including action itself, action is called again with null,
            // so every action must accept null.
            try {
                val context = HeroApplication.getInstance()
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                action(clipboard)
            } catch (ex: Exception) {
                ex.printStackTrace()
                action(null)
            }
        }
    }

    // 本应用写入剪贴板时使用的标签，用于识别自身复制的内容
    private val checkCodeKey: String = "KURO_CHECK_CODE"
}
