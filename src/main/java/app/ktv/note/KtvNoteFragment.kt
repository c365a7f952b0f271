/*
 * Shows a strip of note tiles in a panel that slides horizontally between an expanded position
 * (minX) and a collapsed one (maxX), where only arrowWidth pixels of it stay on screen. The note
 * list comes from the fragment arguments. onViewCreated sizes the panel in updateLayout and fills
 * it in updateNotes, which also starts a worker thread whose result is posted back to the main
 * thread to toggle each tile's badge. Touches on the panel, the arrow and every NoteItemView end
 * in onNoteTouch, which drags the panel and on release animates it to one end. While the shared
 * animating flag is set, onTouch drops panel and arrow events; it is cleared when the animator
 * listener calls onExpandAnimationEnd.
 */
package app.ktv.note

import android.animation.Animator
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import image.ImageLoader2
import app.notify.MessageManager
import app.util.AppUtils
import app.util.Logger
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import config.KtvNoteStatus

class KtvNoteFragment : Fragment(), View.OnTouchListener, KtvNoteCallback {
    private var rootView: View? = null
    private var arrowView: ImageView? = null
    private var noteGroup: LinearLayout? = null
    private var noteLayout: LinearLayout? = null
    /**
     * True while the panel should rest at minX; it is flipped when an animation is requested, not
     * when it ends.
     */
    private var expanded = true
    /**
     * Read by NoteItemView through isClickable. updateArrowIcon resets it to expanded after each
     * animation, and a drag over 5 px clears it, so links open only while expanded.
     */
    private var clickable = false
    /**
     * Set when a slide animation is requested and cleared in onExpandAnimationEnd; while set,
     * onTouch drops events and expand and collapse do nothing.
     */
    private var animating = false
    /**
     * Created once in updateLayout; it stays null when there are no notes, which makes expand and
     * collapse no-ops.
     */
    private var animator: ViewPropertyAnimator? = null
    /**
     * Raw X of the previous event, used for per-move drag offsets.
     */
    private var touchLastX = 0f
    /**
     * Raw X at ACTION_DOWN; the distance and direction of a release are measured from it.
     */
    private var touchDownX = 0f
    /**
     * Computed in updateLayout so that at this X the panel's right edge meets the screen's right
     * edge.
     */
    private var minX = 0f
    private val repository = NoteRepository()
    /**
     * Filled from the "note_list" argument in onCreate; null when the argument is absent or not an
     * ArrayList.
     */
    private var notes: ArrayList<NoteInfo2>? = null
    /**
     * Tiles built by updateNotes, kept so that applyNoteStatus can set their badges.
     */
    private val noteItems = ArrayList<NoteItemView>()

    private val maxWidth = AppUtils.dipToPxApp(272.0f)
    private val arrowWidth = AppUtils.dipToPxApp(45.0f)
    /**
     * A release distance above slideThreshold or below minSlide flips the state; a distance
     * between the two keeps it.
     */
    private val slideThreshold = AppUtils.dipToPxApp(10.0f)
    private val minSlide = AppUtils.dipToPxApp(5.0f)
    private val itemWidth = AppUtils.dipToPxApp(68.0f)
    private val itemHeight = AppUtils.dipToPxApp(65.0f)
    /**
     * Collapsed X: the panel starts arrowWidth pixels before the right screen edge, so only that
     * much of it remains visible.
     */
    private val maxX = (ScreenAdapter.screenWidth - arrowWidth).toFloat()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            val stored = args.getSerializable("note_list")
            // The element type is not checked; any ArrayList is accepted as the note list.
            notes = if (stored is ArrayList<*>) stored as ArrayList<NoteInfo2> else null
        }
        Logger.kLog("ktv note --->>> onCreate noteList:$notes")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_live_ktv_note_layout, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.kLog("ktv note --->>> LiveKtvNoteFragment onDestroy ")
        // Once this list is cleared, a status post that arrives late finds no tiles to update.
        noteItems.clear()
    }

    override fun onResume() {
        super.onResume()
        Logger.kLog("ktv note --->>> LiveKtvNoteFragment onResume")
    }

    override fun onStart() {
        super.onStart()
        Logger.kLog("ktv note --->>> LiveKtvNoteFragment onStart ")
    }

    /**
     * Returns true even for events dropped during an animation, so they are consumed and go no
     * further.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        Logger.kLog("ktv note --->>> onTouch view=$view  isExpanded=$expanded, ar:$animating")
        if (!animating) {
            onNoteTouch(event)
        }
        return true
    }

    /**
     * The view references must be looked up before updateLayout and updateNotes run, because both
     * dereference them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view
        expanded = true
        noteLayout = view.findViewById(R.id.ktv_note_layout)
        noteGroup = view.findViewById(R.id.ktv_note_group)
        arrowView = view.findViewById(R.id.ktv_note_arrow_view)
        Logger.kLog("ktv note --->>> onViewCreated SW:${ScreenAdapter.screenWidth}, mw:$arrowWidth, max_x:$maxX")
        updateLayout()
        updateNotes()
    }

    private fun updateLayout() {
        val count = notes?.size ?: 0
        // With no notes, the panel is hidden (8 is View.GONE), both touch listeners are removed
        // and animator stays unset.
        if (count < 1) {
            noteLayout?.visibility = 8
            noteLayout!!.setOnTouchListener(null)
            rootView!!.findViewById<ImageView>(R.id.ktv_note_arrow_view).setOnTouchListener(null)
            return
        }

        val layout = noteLayout!!
        layout.setOnTouchListener(this)
        rootView!!.findViewById<ImageView>(R.id.ktv_note_arrow_view).setOnTouchListener(this)

        // For example, 3 notes give 204dp, which is under the cap, while 5 notes give 340dp, which
        // is capped to 272dp.
        var width = itemWidth * count
        if (width > maxWidth) {
            width = maxWidth
        }

        // Example in px: with screen 1080, arrow 135 and strip 816, minX is 129, and 129 + 816 +
        // 135 = 1080.
        minX = (ScreenAdapter.screenWidth - arrowWidth - width).toFloat()

        val groupLp = noteGroup?.layoutParams
        groupLp?.width = width
        noteGroup?.layoutParams = groupLp

        val layoutLp = layout.layoutParams
        // The panel holds the strip plus the arrow.
        layoutLp.width = width + arrowWidth
        layout.layoutParams = layoutLp

        // elevation and translationZ are only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            layout.elevation = 10.0f
            layout.translationZ = 5.0f
        }

        // A single listener serves every later animation. Both end and cancel release the
        // animating flag, so a cancelled animation does not leave touches blocked.
        animator = layout.animate().setListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                finishAnimation(this@KtvNoteFragment)
            }

            override fun onAnimationEnd(animation: Animator) {
                finishAnimation(this@KtvNoteFragment)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })

        updateArrowIcon()
    }

    private fun updateArrowIcon() {
        // Recomputing clickable from expanded undoes a drag's clearing once the panel settles; the
        // close icon shows while expanded.
        clickable = expanded
        val drawable = if (clickable) R.drawable.ktv_note_line_close else R.drawable.ktv_note_line_open
        ImageLoader2.display(drawable, arrowView!!)
    }

    /**
     * Adds the drag offset and clamps the result to [minX, maxX]. For example, x 200 with offset
     * -100 and minX 129 lands at 129.
     */
    private fun moveNoteLayout(offset: Float) {
        val layout = noteLayout!!
        var newX = layout.x + offset
        if (newX < minX) {
            newX = minX
        } else if (newX > maxX) {
            newX = maxX
        }
        layout.x = newX
    }

    /**
     * Runs on both animation end and cancel. It refreshes the icon and clickable from the
     * already-flipped expanded, then unblocks touches.
     */
    private fun onExpandAnimationEnd() {
        updateArrowIcon()
        animating = false
        val layout = noteLayout!!
        val x = layout.x
        Logger.kLog("ktv note --->>> animationCompleted max:$maxX, min:$minX, x:$x,l:${layout.left}")
    }

    fun expand() {
        Logger.kLog("ktv note --->>> expanded isExpanded:$expanded ")
        val layout = noteLayout
        // Acts only when the panel is collapsed and idle.
        if (layout != null && animator != null && !animating && !expanded) {
            try {
                animating = true
                expanded = !expanded
                // translationX is measured from left, so minX - left puts x at minX. For example,
                // left 945 and minX 129 give -816.
                val translation = minX - layout.left
                animator!!.translationX(translation).setDuration(300L).setInterpolator(AccelerateDecelerateInterpolator())
            } catch (e: Exception) {
                // Undoes both flags so that a failed start leaves the state as it was.
                animating = false
                expanded = !expanded
            }
        }
    }

    fun collapse() {
        val layout = noteLayout
        // Mirrors expand: it acts only when expanded and idle, and targets maxX.
        if (layout != null && animator != null && !animating && expanded) {
            try {
                animating = true
                expanded = !expanded
                val translation = maxX - layout.left
                animator!!.translationX(translation).setDuration(300L).setInterpolator(AccelerateDecelerateInterpolator())
            } catch (e: Exception) {
                animating = false
                expanded = !expanded
            }
        }
    }

    fun updateNotes() {
        Logger.kLog("ktv note --->>> updateNotes, activity:$activity")
        // Tiles need an attached activity as their context; without one, nothing is rebuilt.
        val context = activity ?: return

        noteGroup?.removeAllViews()
        Logger.kLog("ktv note --->>> updateNotes removeAllViews()")
        // 0 and 8 are View.VISIBLE and View.GONE.
        noteLayout?.visibility = if ((notes?.size ?: 0) > 0) 0 else 8

        val params = LinearLayout.LayoutParams(itemWidth, itemHeight)
        // Every call rebuilds all tiles from notes, replacing the earlier list.
        noteItems.clear()

        notes?.forEach { entry ->
            val itemView = NoteItemView(context, entry, this)
            noteGroup!!.addView(itemView.getView(), params)
            noteItems.add(itemView)
        }

        // The status fetch runs off the main thread; badges are changed only after applyNoteStatus
        // is posted back.
        Thread(Runnable { loadNoteStatus(this) }).start()
    }

    override fun onNoteTouch(event: MotionEvent) {
        // Uses rawX because the panel itself moves during the drag; view-relative X would shift
        // under the finger.
        val x = event.rawX
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = x
                touchLastX = x
            }
            MotionEvent.ACTION_MOVE -> {
                // A move of more than 5 px since the previous event disables link opening until
                // the next animation ends.
                if (Math.abs(x - touchLastX) > 5.0f) {
                    clickable = false
                }
                moveNoteLayout(x - touchLastX)
                touchLastX = x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                var shouldAnimate = true
                // Touches stay blocked from the release until the animator listener fires.
                animating = true

                val deltaX = Math.abs(x - touchDownX)
                // Releasing toward the other state flips it on a long slide or a tap
                expanded = if ((expanded && x >= touchDownX) || (!expanded && x <= touchDownX)) {
                    // For example, at 3 px per dp the bounds are 15 and 30 px. If the panel is
                    // expanded, pressed at 500 and released at 520, the delta of 20 keeps it
                    // expanded and it springs back.
                    if (deltaX > slideThreshold || deltaX < minSlide) {
                        !expanded
                    } else {
                        expanded
                    }
                } else {
                    if (!(deltaX > 0.0f)) {
                        shouldAnimate = false
                    }
                    expanded
                }

                if (shouldAnimate) {
                    // Animates even when the state is unchanged, so a partial drag snaps back to
                    // its end.
                    val target = if (expanded) minX else maxX
                    val offset = target - noteLayout!!.left
                    Logger.kLog("ktv note --->>> onTouchNoteItem transX:$offset ")
                    animator!!.translationX(offset).setDuration(300L).setInterpolator(AccelerateDecelerateInterpolator())
                } else {
                    animating = false
                }
            }
        }
    }

    override fun isClickable(): Boolean = clickable

    companion object {
        private fun finishAnimation(fragment: KtvNoteFragment) {
            fragment.onExpandAnimationEnd()
        }

        private fun loadNoteStatus(fragment: KtvNoteFragment) {
            try {
                // Runs on the worker thread. A null status or any exception ends it silently and
                // leaves the badges as they were.
                val status = MessageManager.getInstance().fetchNewMsgCount() ?: return
                HeroApplication.postToMainThread {
                    applyNoteStatus(fragment, status)
                }
            } catch (ignored: Exception) {
            }
        }

        private fun applyNoteStatus(fragment: KtvNoteFragment, status: KtvNoteStatus) {
            try {
                // Shows the badge (0) on tiles whose id string satisfies hasNote and hides it (8)
                // on all others; exceptions are swallowed.
                fragment.noteItems.forEach { item ->
                    if (status.hasNote(item.getNoteId())) {
                        item.setBadgeVisibility(0)
                    } else {
                        item.setBadgeVisibility(8)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }
}
