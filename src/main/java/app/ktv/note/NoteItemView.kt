/*
 * Builds one note tile from a NoteInfo2, loading either an SVGA animation (type 3) or an image,
 * and routes the tile's touches. Down and move events go to the KtvNoteCallback, so dragging a
 * tile drags the whole panel. A release counts as a tap only if the finger stayed within 5 px and
 * the callback reports clickable. A tap opens the note's subtitle as a web page and is not
 * forwarded.
 */
package app.ktv.note

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.note.image.NoteImageLoader
import app.util.Logger
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.webview.WebViewController
import com.opensource.svgaplayer.SVGAImageView

class NoteItemView(
    context: Context,
    private val info: NoteInfo2,
    private val listener: KtvNoteCallback
) : View.OnTouchListener {
    /**
     * Inflated without a parent; the fragment adds it to its strip with fixed item params.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.fragment_live_ktv_note_item, null)
    private val newBadge: ImageView = rootView.findViewById(R.id.ktv_note_item_new_iv)
    /**
     * Set once a move strays more than 5 px from the press; it blocks the tap until the next down.
     */
    private var moved = false
    /**
     * Last down or move X; a release is compared against it.
     */
    private var touchDownX = 0f
    /**
     * X at the press, kept for the whole gesture.
     */
    private var pressX = 0f
    /**
     * String form of the id, which applyNoteStatus matches with hasNote.
     */
    private val noteId = info.id.toString()

    init {
        val imageView: ImageView = rootView.findViewById(R.id.ktv_note_item_iv)
        val svgaView: SVGAImageView = rootView.findViewById(R.id.ktv_note_item_svga)
        imageView.visibility = 0
        svgaView.visibility = 8

        Logger.kLog("ktv note--->>> KtvNoteItemView, info:${info.id}, type:${info.type}, url:${info.url}")
        if (info.type == 3) {
            NoteImageLoader.getInstance().loadSvga(info.url, info.id, info.title, svgaView)
        } else {
            // Type 2 passes true as the last argument; every other type except 3 passes false.
            NoteImageLoader.getInstance().loadNoteImage(info.url, info.id, info.title, imageView, info.type == 2)
        }

        rootView.setOnTouchListener(this)
        // The badge starts hidden until applyNoteStatus shows it.
        newBadge.visibility = 8
    }

    private fun openLink() {
        Logger.kLog("ktv note --->>> note item openLink")
        newBadge.visibility = 8
        val controller = WebViewController(ActivityStack.getInstance().topActivity)
        // The subtitle field is used as the URL, opened over the top activity.
        controller.openUrl(info.subtitle, null)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        Logger.kLog("ktv note --->>> note item onTouch:$view")
        if (rootView == view) {
            val rawX = event.rawX
            Logger.kLog("ktv note --->>> note item onTouch,x=$rawX, y=${event.rawY}, action:${event.action}, clickable:${listener.isClickable()}")
            val action = event.action
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // touchDownX is reset on every move, but the 5 px check measures the total
                        // distance from the press.
                        if (Math.abs(rawX - pressX) > 5.0f) {
                            moved = true
                        }
                        touchDownX = rawX
                        listener.onNoteTouch(event)
                        return true
                    }
                } else {
                    // A short tap without dragging opens the note's link
                    if (Math.abs(rawX - touchDownX) < 5.0f && !moved && listener.isClickable()) {
                        // The up event is not forwarded, so the panel gets no release and stays
                        // where it is.
                        openLink()
                        return true
                    }
                    // A release that is not a tap goes to the callback so the panel can settle;
                    // the method still returns false.
                    listener.onNoteTouch(event)
                }
            } else {
                moved = false
                touchDownX = rawX
                pressX = rawX
                listener.onNoteTouch(event)
                return true
            }
        }
        // Reached for foreign views, for a non-tap release, and for actions other than down, move
        // and up, such as cancel.
        return false
    }

    fun getNoteId(): String = noteId
    fun getView(): View = rootView
    fun setBadgeVisibility(visibility: Int) {
        newBadge.visibility = visibility
    }
}
