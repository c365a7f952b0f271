package com.app.hero.ui.page.live

import androidx.lifecycle.LifecycleOwner
import app.dialog.LoadingDialog

/** The loading dialog of an Activity or Fragment, made on first show. */
internal class LoadingDisplayImpl(private val owner: LifecycleOwner) : TextDialog {
    private var dialog: LoadingDialog? = null

    override fun show(text: String, modal: Boolean) {
        val d = dialog ?: LoadingDialog(owner.resolveContext).also { dialog = it }
        d.setCancelable(!modal)
        d.showMessage(text)
    }

    override fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
