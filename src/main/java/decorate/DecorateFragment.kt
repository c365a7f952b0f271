package decorate

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.live.gift3.bindDecorate
import com.app.hero.ui.R
import com.app.hero.ui.page.live.bindViewModel
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.live.decorate.StageBackground
import com.app.hero.ui.page.web.CommandName
import com.app.hero.ui.page.web.WebCommand
import java.net.URLDecoder
import kotlinx.coroutines.flow.distinctUntilChangedBy
import widget.lazyGlide

/**
 * The decoration preview over a live room: a web page's decoration orders (theme, stage, head
 * dress, gift) go to the room's DecorateViewModel, and the previewed gift plays on this layer.
 */
class DecorateFragment : Fragment() {
    private val viewModel: DecorateViewModel by activityViewModels()
    private val glide by lazyGlide()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_decorate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindDecorate(viewModel)
        bindViewModel(viewModel)
        // A tap on the preview closes it.
        view.setOnClickListener { viewModel.handleIntent(NavigationEvent.CloseEvent) }
        val stage = view.findViewById<StageBackground>(R.id.stage_background)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.uiState.distinctUntilChangedBy { it.stageBG }.collect { stage.setStage(it.stageBG) {} }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.uiState.collect { state ->
                view.isVisible = state.hasAnyDecor()
                // The head dress is shown on the user's head, with the user's name.
                view.findViewById<View>(R.id.user).isVisible = state.decorType != null
                glide.load(state.userAvatar).into(view.findViewById<ImageView>(R.id.avatar))
                glide.load(state.decorData).into(view.findViewById<ImageView>(R.id.head_dress))
                view.findViewById<TextView>(R.id.name).text = state.userName
                view.findViewById<TextView>(R.id.message).text = state.message
            }
        }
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
