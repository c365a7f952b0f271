/*
 * Hosts GuideFragment inside a dialog through a FrameLayout whose id is generated once and then
 * kept in saved state.
 */
package guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment

/** The lead-sing panel as a dialog over the room. */
class LeadSingDialog : DialogFragment() {
    private var containerId = View.NO_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // After recreation the child fragment manager puts GuideFragment back into the container
        // with its saved id, so the new layout must reuse that id.
        containerId = savedInstanceState?.getInt("container_id", View.NO_ID)?.takeIf { it != View.NO_ID }
            ?: View.generateViewId()
        return FrameLayout(requireContext()).apply { id = containerId }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("container_id", containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A restored instance already has its child, so adding another here would stack a second
        // panel.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(view.id, GuideFragment()).commit()
        }
    }
}
