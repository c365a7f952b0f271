/*
 * A dialog anchored at the bottom with sliders for microphone volume and, only when userAll is
 * true, accompaniment volume. Both read from and write to LiveManager. Each slider maps 0–100
 * linearly onto a range: ResourceTextHelper.zoomMax for the mic and pitchRatio for the music.
 * Changes apply live, and releasing either slider saves a snapshot of all five sound values.
 */
package app.carshop.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.live.LiveManager
import settings.SongVolumeState
import app.util.ResourceTextHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter

class MicVolumeDialog(currActivity: Activity, userAll: Boolean) : SeekBar.OnSeekBarChangeListener {

    private var dialog: Dialog? = null

    private var contentView: View? = null
    private var voiceSeekBar: SeekBar? = null
    private var musicSeekBar: SeekBar? = null
    private var activity: Activity? = null
    private var showMusicVolume: Boolean = false


    init {
        activity = currActivity
        showMusicVolume = userAll
        dialog = Dialog(activity!!, R.style.GiftDialogTranslucentBgStyle)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.live_game_player_mic_set_volume_layout, null)
        dialog?.setContentView(contentView!!)

        val window = dialog?.window

        // Bottom-left gravity with a 0.3 dim; the size is set to the screen width and the usable
        // height.
        window?.setGravity(Gravity.BOTTOM or Gravity.LEFT)
        window?.setDimAmount(0.3f)

        val lp = window?.attributes

        lp?.width = ScreenAdapter.screenWidth
        lp?.height = ScreenAdapter.getUsableHeight()
        window?.attributes = lp


        contentView?.findViewById<Button>(R.id.live_game_player_mic_set_exit_dialog)?.setOnClickListener {
            onExitClicked(it)
        }
        contentView?.findViewById<TextView>(R.id.live_game_player_mic_set_cancel)?.setOnClickListener {
            onCancelClicked(it)
        }
        voiceSeekBar = contentView!!.findViewById(R.id.live_game_player_mic_set_rsVol)
        // The listener is attached before setProgress, so building the dialog already writes the
        // truncated percent back through onProgressChanged.
        voiceSeekBar?.setOnSeekBarChangeListener(this)
        val micVolume = LiveManager.getInstance().recordVolume


        // The initial position is the inverse of the mapping in onProgressChanged: the current
        // volume as a fraction of zoomMax, times 100.
        val per = micVolume / ResourceTextHelper.zoomMax
        voiceSeekBar?.setProgress((per * 100).toInt())



        musicSeekBar = contentView!!.findViewById(R.id.live_game_player_mic_set_yyVol)

        // When false, the music slider gets no listener and its whole row is hidden.
        if (showMusicVolume) {
            musicSeekBar?.setOnSeekBarChangeListener(this)

            val bgVolumeValue = LiveManager.getInstance().getAccompanyVolume()
            musicSeekBar?.setProgress((bgVolumeValue / ResourceTextHelper.pitchRatio * 100).toInt())

            dialog?.findViewById<LinearLayout>(R.id.live_game_player_mic_set_music)!!.setVisibility(View.VISIBLE)
        } else {
            dialog?.findViewById<LinearLayout>(R.id.live_game_player_mic_set_music)!!.setVisibility(View.GONE)
        }

    }

    fun dismissDialog() {
        if (dialog?.isShowing!!) {
            dialog?.dismiss()
        }
    }

    /**
     * Both sliders share this listener; the seek bar's identity picks the target.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        if (seekBar == voiceSeekBar) {
            // Example: progress 50 gives 0.5f times zoomMax.
            val micVolume: Float = (progress * 1.0 / 100).toFloat() * ResourceTextHelper.zoomMax

            LiveManager.getInstance().setMicVolume(micVolume)

        } else if (seekBar == musicSeekBar) {
            // Example: progress 40 gives 0.4f times pitchRatio.
            val bgVolume: Float = (progress * 1.0 / 100).toFloat() * ResourceTextHelper.pitchRatio

            LiveManager.getInstance().setAccompanyVolume(bgVolume)

        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * On release of either slider, the current accompaniment, record, reverb gain, key and
     * animation volume are read back from LiveManager and saved together as one SongVolumeState.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val bgVolume = LiveManager.getInstance().getAccompanyVolume()
        val micVolume = LiveManager.getInstance().getRecordVolume()
        val earinsertGain = LiveManager.getInstance().getReverbGain()
        val musicPitch = LiveManager.getInstance().getKey()
        val musicTempo = LiveManager.getInstance().getAnimationVolume()
        LiveManager.getInstance().saveMagicValue(SongVolumeState(bgVolume, micVolume, earinsertGain, musicPitch, musicTempo, false))
    }

    /**
     * Exit and cancel both only dismiss the dialog; values already applied while dragging are not
     * reverted.
     */
    private fun onExitClicked(view: View?) {
        dismissDialog()
    }

    private fun onCancelClicked(view: View?) {
        dismissDialog()
    }


    fun showDialog() {

        dialog?.show()
    }
}
