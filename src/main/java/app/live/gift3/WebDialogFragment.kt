/*
 * Shows a URL in a full-screen, transparent WebView inside a dialog and dismisses itself when the
 * page reports an error, takes longer than five seconds to finish loading, or the JavaScript
 * bridge callback fires. The page client keeps the timeout job across page starts and finishes.
 * Every exit path goes through close, which dismisses the dialog and then runs the onDismiss
 * callback.
 */
package app.live.gift3

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.app.hero.ui.R
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
internal class WebDialogFragment(
    private val url: String = "",
    private val focusable: Boolean = false,
    private val onDismiss: () -> Unit = {},
) : DialogFragment(), AutoCloseable {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // When not focusable, the window takes neither focus nor touches, so input passes to the
        // window underneath while the page is shown.
        if (!focusable) dialog.window?.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Live_Theme_Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return WebView(inflater.context).apply {
            setBackgroundColor(Color.TRANSPARENT)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            settings.configureWebSettings()
            // The page gets a JavaScript object named AndroidInterface whose callback closes the
            // dialog.
            addJavascriptInterface(WebViewCloseBridge { close() }, "AndroidInterface")
            webViewClient = pageClient
            loadUrl(url)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .transparentNavigationBar()
            .init()
    }


    // Timeout for the current page load; replaced on each page start and cleared when the page
    // finishes.
    private var job: Job? = null

    private val pageClient = object : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            close()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // 5초 안에 페이지 로딩이 끝나지 않으면 닫기
            job?.cancel()
            // Runs in the view lifecycle scope, so the timer is cancelled along with the view;
            // because the previous job is cancelled first, at most one timer is pending.
            job = viewLifecycleOwner.lifecycleScope.launch {
                delay(5000L)
                close()
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            job?.cancel("onPageFinished")
            job = null
        }
    }

    // Dismissing the dialog leads to onDismiss, which runs the caller's callback, so the callback
    // also fires for errors and timeouts.
    override fun close() = dismiss()


}
