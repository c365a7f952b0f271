package app.live.event

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.live.gift3.HuaweiVolFragment
import app.live.gift3.LiveMicFragment
import app.live.gift3.LiveRoomFragment
import app.live.gift3.SettingsFragment
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * One bottom sheet of the live room, showing one LiveRoomEvent. The room tags each dialog by its
 * sheet index and compares the shown event with the new one to decide whether to replace it.
 */
class LiveBottomSheetDialog : BottomSheetDialogFragment(), Comparable<LiveRoomEvent> {

    /** The content this sheet shows; null until the room hands it one, and again in a sheet the system recreates. */
    var event: LiveRoomEvent? = null

    private val viewModel: LiveBottomSheetViewModel by activityViewModels()

    /** 0 when this sheet already shows [other] (the same instance), -1 otherwise. */
    override fun compareTo(other: LiveRoomEvent): Int = if (event === other) 0 else -1

    /** A sheet the system recreates (a turned screen) has no event: it closes with its pages, and the room shows its sheets anew. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (event == null) {
            childFragmentManager.fragments.forEach { childFragmentManager.beginTransaction().remove(it).commitNow() }
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    /** Shows the page of its event: the room's menu, the tuning rows, the link-mic panel (PanelEvent) or the font size (PageEvent). */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        when (event) {
            is LiveRoomEvent.RoomInfoEvent -> childFragmentManager.beginTransaction().add(view.id, LiveRoomFragment()).commitNow()
            is LiveRoomEvent.TuningsEvent -> childFragmentManager.beginTransaction().add(view.id, HuaweiVolFragment()).commitNow()
            LiveRoomEvent.PanelEvent -> childFragmentManager.beginTransaction().add(view.id, LiveMicFragment()).commitNow()
            LiveRoomEvent.PageEvent -> childFragmentManager.beginTransaction().add(view.id, SettingsFragment()).commitNow()
        }
    }

    /** The user closed the sheet: its slot is closed too, so the room's next update does not show it again. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        viewModel.onIntent(LiveIntent.SelectIndex(requireArguments().getInt("bottom_sheet#index")))
    }

    /** A page inside the sheet; it reads the sheet's event through [lazyEvent]. */
    open class BaseFragment : Fragment() {

        /** The event of the enclosing sheet, read on first use (the page must be attached by then). */
        @Suppress("UNCHECKED_CAST")
        protected fun <T : LiveRoomEvent> lazyEvent(): Lazy<T> = lazy {
            (requireParentFragment() as LiveBottomSheetDialog).event as T
        }

        /** Closes the enclosing sheet as the user's close does, its slot too. */
        protected fun close() {
            (parentFragment as? LiveBottomSheetDialog)?.dialog?.cancel()
        }
    }
}
