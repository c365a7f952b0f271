package decorate

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import app.live.gift3.bindDecorate
import com.app.hero.ui.R
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.web.CommandName
import com.app.hero.ui.page.web.WebCommand
import java.net.URLDecoder

/**
 * The decoration preview over a live room: a web page's decoration orders (theme, stage, head
 * dress, gift) go to the room's DecorateViewModel, and the previewed gift plays on this layer.
 */
class DecorateFragment : Fragment() {
    private val viewModel: DecorateViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.gift_barrage }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindDecorate(viewModel)
    }

    fun handleCommand(command: WebCommand) {
        viewModel.handleIntent(NavigationEvent.WebCommandEvent(command))
    }

    companion object {
        private val COMMANDS = listOf(CommandName.theme(), CommandName.stage(), CommandName.headDress(), CommandName.gift())

        /**
         * Hands a web page's decoration order to the preview the activity shows; the order's
         * arguments follow it in the url, separated by "|". False when the order is not a
         * decoration order or no preview is shown.
         */
        @JvmStatic
        fun handleOrder(activity: Activity, order: String?, url: String?): Boolean {
            val name = order?.substringAfterLast('/')?.substringAfterLast(':') ?: return false
            val command = COMMANDS.firstOrNull { it.value == name } ?: return false
            val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
                ?.filterIsInstance<DecorateFragment>()?.firstOrNull() ?: return false
            val decoded = url?.let { runCatching { URLDecoder.decode(it, "utf-8") }.getOrDefault(it) }
            val args = decoded?.split('|')?.drop(1).orEmpty()
            fragment.handleCommand(WebCommand(command, args))
            return true
        }
    }
}
