/*
 * Wraps a non-cancelable alert dialog that lets the user start, optionally in high definition, or
 * give up, with a countdown and an optional figure. The init block inflates and wires the layout
 * once, and callers then use show, showCountdown and dismiss. The button listeners only call
 * onStart or onGiveUp and do not close the dialog themselves.
 */
package com.app.hero.ui.page.live.utils

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.banner.ImageConfig
import com.app.hero.ui.R
import app.live.binding.SpecifyDialogBinding
import widget.AlertDialogFactory
import util.AvatarBinder
import util.ContextInflaterUtils

class SpecifyStartDialog(private val figureShow: ImageConfig?, private val sptHighDefinition: Boolean, private val context: Activity, private val remainTime: Int,
    private val onStart: (highDefinition: Boolean) -> Unit, private val onGiveUp: () -> Unit, private val message: String?): DialogInterface {
    private lateinit var binding: SpecifyDialogBinding
    private val dialog: AlertDialog

    init {
        // showCountdown reads the lateinit binding, which is only set once this block has run.
        dialog = AlertDialogFactory.create(context, com.app.hero.ui.R.style.Live_Theme_Dialog_Alert) {
            binding = SpecifyDialogBinding.inflate(ContextInflaterUtils.getInflater(this.context))
            binding.button1.setOnClickListener { onStart(false) }
            binding.button2.setOnClickListener { onGiveUp() }
            // When high definition is supported, button1 becomes the smooth choice that calls
            // onStart(false), and button3 calls onStart(true).
            if (sptHighDefinition) {
                binding.button1.setText(R.string.specify_start_song_smooth)
                binding.button3.visibility = View.VISIBLE
                binding.button3.setOnClickListener { onStart(true) }
            }
            // A non-empty message switches to a prompt layout that hides the figure and button3,
            // even if button3 was shown above.
            if (message.isNullOrEmpty()) {
                binding.specilyTip.visibility = View.GONE
            } else {
                binding.title.setText(R.string.dia_warm_prompt)
                binding.button3.visibility = View.GONE
                binding.figureLayout.visibility = View.GONE
                binding.specilyTip.visibility = View.VISIBLE
                binding.specilyTip.text = message
                binding.button1.setText(R.string.specify_start_song_go)
                binding.button2.setText(R.string.specify_give_up)
            }
            showCountdown(remainTime)
            figureShow?.also { AvatarBinder.showFigure(it, this@SpecifyStartDialog.context, binding.figureLayout) }
            setView(binding.root); setCancelable(false)
        }
    }

    fun showCountdown(timestamp: Int) {
        // A positive value shows seconds, so 15 gives "15s". Zero or less hides the countdown and
        // the buttons and shows text2 instead.
        if (timestamp > 0) binding.text1.text = timestamp.toString() + "s"
        else {
            binding.text2.visibility = View.VISIBLE
            binding.text1.visibility = View.INVISIBLE
            binding.button1.visibility = View.INVISIBLE
            binding.button2.visibility = View.INVISIBLE
            // A GONE button3 stays GONE rather than becoming INVISIBLE and taking up space.
            if (binding.button3.visibility == View.VISIBLE) binding.button3.visibility = View.INVISIBLE
        }
    }

    override fun cancel() = dialog.cancel()
    override fun dismiss() = dialog.dismiss()
    fun show() = dialog.show()
}
