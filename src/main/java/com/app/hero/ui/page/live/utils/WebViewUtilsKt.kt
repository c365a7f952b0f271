/*
 * Helpers for the live WebView bridge. They percent-encode URLs and wrap CacheProvider encryption
 * and decryption so that failures return null. They also pick a head-dress name, check decrypted
 * response bodies, push decrypted game data into page JavaScript, and read or set stream volume as
 * a fraction.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.media.AudioManager
import android.webkit.WebView
import app.coroutine.decryptToString
import app.coroutine.getStreamVolumeFraction
import app.coroutine.setStreamVolumeFraction
import app.query.CacheProvider
import com.app.hero.model.DecorItem
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun encodeUrl(sequence: CharSequence): String {
    val sb = StringBuilder()

    // 定义无需百分号编码的ASCII字符集合
    val nonEncodeSet = (0x00..0x7F).mapNotNull { charCode ->
        val ch = charCode.toChar()
        // The listed characters include space, so "a b" becomes "a%20b".
        if (ch !in ":/?#[]@!$ &'()*+,;=\"<>%{}|\\\\^~`") ch  // 将不需要百分号编码的字符存入集合
        else null
    }.toSet()  // 使用Kotlin原生集合操作生成字符集合

    // 遍历输入序列中的每个字符
    sequence.forEachIndexed { index, char ->
        // 判断字符是否需要百分号编码
        if (char in nonEncodeSet) {
            // A low surrogate right after a high surrogate is skipped, because the high surrogate
            // already encoded the whole code point.
            sb.append(char)  // 如果字符不需要编码，直接添加到结果字符串中
        } else if (!char.isLowSurrogate() || index == 0 || !sequence[index - 1].isHighSurrogate()) {
            // 需要百分号编码的字符（代理对在高位处作为一个码点），将其转换为百分号表示的字节序列
            String(Character.toChars(Character.codePointAt(sequence, index))).toByteArray(Charsets.UTF_8).forEach { byte ->
                sb.append("%")  // 添加百分号
                // Each UTF-8 byte becomes two uppercase hex digits, so "é" becomes "%C3%A9".
                sb.append(String.format("%02X", byte))  // 将字节转换为十六进制字符串并添加到结果字符串中
            }
        }
    }

    // 返回编码后的字符串
    return sb.toString()
}

@Throws(Exception::class)
private fun encryptSafe(text: String): String {
    return CacheProvider.encrypt(text)
}

/**
 * runCatching turns any exception from CacheProvider into null.
 */
internal fun String.encryptPayload(): String? = runCatching {
    encryptSafe(this)
}.getOrNull()

@Throws(Exception::class)
private fun decryptSafe(text: String): String {
    return  CacheProvider.decrypt(text)
}

/**
 * Returns null when decryption throws.
 */
internal fun decryptPayload(text: String) = runCatching {
    decryptSafe(text)
}.getOrNull()

private fun headDressName(headDress: DecorItem): String {
    return when (headDress.headDressType()) {
        // Only type 1 uses the special name; every other value falls back to the default.
        1 -> headDress.specialHeadDress()  // 类型为1
        else -> headDress.defaultHeadDress()  // 默认场景
    }
}

internal fun DecorItem.resolveHeadDress() = headDressName(this)

@Throws(IOException::class)
internal fun ResponseBody.readResponseBody(): String {
    // The body is closed after its bytes are read and decrypted.
    return this.use {
        this.bytes().decryptToString()
    }.takeIf {
        // Text lacking either the quoted "o" or "m" key is replaced by a fixed error JSON with o
        // set to 1.
        it.contains("\"o\"") and it.contains("\"m\"")
    } ?: """{"o":1,"m":"数据格式错误"}"""
}

internal suspend fun WebView.sendGameDataToWebView(gameData: String) {
    // WebView must be called on the main thread; immediate avoids a redispatch when already there.
    withContext(Dispatchers.Main.immediate) {
        // A failed decrypt turns into the string "null"; JSONObject.quote escapes the text into a
        // JavaScript string literal.
        val function = String.format("javascript:KuroOnlineNotificationManagerGameDataReceivedNotification(%s)", JSONObject.quote(decryptPayload(gameData).toString()))
        evaluateJavascript(function, null)
    }
}


private fun getAudioManager(context: Context): AudioManager? {
    return context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
}

internal fun getStreamVolume(context: Context, streamType: Int = AudioManager.STREAM_MUSIC): Float {
    // Returns 0f when no AudioManager is available.
    return getAudioManager(context)?.let {
       it.getStreamVolumeFraction(streamType)
    } ?: 0f
}

/**
 * Returns null, and changes nothing, when no AudioManager is available.
 */
internal fun setStreamVolume(context: Context,volume: Float, streamType: Int = AudioManager.STREAM_MUSIC): Unit? =
    getAudioManager(context)?.setStreamVolumeFraction(volume, streamType)
