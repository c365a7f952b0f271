package app.webview

import android.webkit.WebView
import org.json.JSONObject

/**
 * Calls the page's JavaScript function with the arguments as quoted strings, as in
 * `play("abc","12")`. Must run on the main thread.
 */
fun WebView.callJavascript(function: String, vararg args: Any?) {
    if (function.isEmpty()) return
    val script = args.joinToString(separator = ",", prefix = "$function(", postfix = ")") { JSONObject.quote("$it") }
    evaluateJavascript(script, null)
}
