/*
 * Runs an ActivityResult contract from a short-lived DialogFragment. launch stores the inputs and
 * shows the fragment, init registers and launches the contract, and the result is forwarded before
 * the fragment dismisses itself.
 */
package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

/**
 * 以无遮罩对话框的形式发起 ActivityResult 请求，收到结果后回调并自行关闭。
 */
class UniversalResultLauncher<I, O>(
    contract: ActivityResultContract<I, O>
) : DialogFragment(), ActivityResultCallback<O> {
    private var callback: ActivityResultCallback<O>? = null
    private var options: ActivityOptionsCompat? = null
    private var input: I? = null

    /**
     * This block waits for CREATED, which only comes after show(), so the input and options stored
     * by launch are already set when they are read here.
     */
    init {
        lifecycleScope.launchWhenCreated {
            registerForActivityResult(contract, this@UniversalResultLauncher).launch(input, options)
        }
    }

    fun launch(
        fragmentManager: FragmentManager,
        input: I,
        options: ActivityOptionsCompat? = null,
        callback: ActivityResultCallback<O>
    ) {
        // The fields must be assigned before show(), because the init coroutine reads them once
        // the fragment is created.
        this.callback = callback
        this.options = options
        this.input = input
        show(fragmentManager, "UniversalResultLauncher")
    }

    override fun onActivityResult(result: O) {
        // With no callback, the result is dropped, but dismiss still runs.
        callback?.onActivityResult(result)
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }
}
