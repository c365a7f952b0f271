/*
 * Builds a tuning panel with one row per tuning in the event, each inflated from the layout that
 * matches its subtype and tagged with its tuning so later code can find it. Slider and switch
 * changes become TuningActionUpdate intents on the activity-scoped view model; the monitor switch
 * also stores its choice and drives VocalVolumeController. A separate Huawei mode row, added only
 * when the controller is supported, changes state only after the user confirms a dialog, and it
 * publishes the result to huaweiStateFlow. Once the view exists, headset state combined with that
 * flow enables, hides or explains the dependent rows.
 */
package app.live.gift3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
// The tuning rows are BottomSheetUpdate's subclasses, under the names this screen gives them.
import app.live.gift3.BottomSheetUpdate.Key as TuningItemSliderRow
import app.live.gift3.BottomSheetUpdate.FloatSetting as TuningItemPercentSub
import app.live.gift3.BottomSheetUpdate.LmAllMute as TuningItemSwitchRow
import app.live.gift3.BottomSheetUpdate.Monitor as TuningItemToggleRow
import app.live.gift3.BottomSheetUpdate.HuaweiVol as TuningItemHuaweiRow
import app.live.gift3.BottomSheetUpdate.RecVolume as TuningItemSliderSub
import app.live.gift3.BottomSheetUpdate.Reverb as TuningItemDependentRow
import app.live.binding.HuaweiSwitchRowBinding
import app.live.binding.LiveTuningBinding
import app.live.binding.LiveTuningSliderBinding
import app.live.binding.LiveTuningSliderStepBinding
import app.live.binding.LiveTuningSwitchBinding
import app.live.event.LiveIntent
import app.live.event.LiveRoomAction
import app.live.event.LiveRoomEvent
import app.util.Prefs
import audio.VocalVolumeController
import com.app.hero.ui.R
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.app.hero.ui.page.live.utils.headSetStateFlow
import com.google.android.material.slider.Slider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import widget.AlertDialogFactory
import widget.DialogBuilderFragment

/**
 * 华为调音面板 Fragment
 * 展示调音项（滑动条、开关）以及华为专享模式开关，
 * 调音变更通过 `viewModel` (LiveBottomSheetViewModel) 下发。
 */
class HuaweiVolFragment : HiltFragmentBase() {

    /**
     * Activity-scoped, so it is shared with any other fragment of the same activity that asks for
     * it and outlives this fragment.
     */
    private val viewModel: LiveBottomSheetViewModel by activityViewModels()
    private val tuningState: LiveRoomEvent.TuningsEvent by lazyEvent()
    /**
     * Starts true only when the controller is supported and the stored support flag is 1;
     * updateHuaweiState changes it later, and the collector in onViewCreated reacts to each
     * change.
     */
    private val huaweiStateFlow: MutableStateFlow<Boolean> by lazy {
        val vol = VocalVolumeController.getInstance()
        MutableStateFlow(vol.isSupported() && isHuaweiSupported(vol))
    }
    /**
     * Assigned in onCreateView; onViewCreated and its collector walk binding.root's children, so
     * they must run after it.
     */
    private lateinit var binding: LiveTuningBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveTuningBinding.inflate(inflater, container, false)
        // Rows appear in the same order as the tunings list, because each one is attached to
        // binding.root as soon as it is inflated.
        tuningState.tunings.forEach { tuning ->
            when (tuning) {
                is TuningItemSliderRow -> {
                    val view =
                        LiveTuningSliderStepBinding.inflate(inflater, binding.root, true)
                    // Captured by the listeners and replaced on every change, so increase and
                    // decrease start from the latest value rather than the one the row was built
                    // with.
                    var node: TuningItemSliderRow = tuning
                    val range = tuning.config.range
                    view.root.tag = tuning
                    view.title.setText(tuning.config.nameRes)
                    view.slider.valueFrom = range.start
                    view.slider.valueTo = range.endInclusive
                    view.slider.value = tuning.value.coerceIn(range)
                    // Splits the range into steps + 1 intervals; for example, a 0..10 range with 4
                    // steps gives a step size of 2.
                    view.slider.stepSize =
                        (range.endInclusive - range.start) / (tuning.config.steps + 1)
                    // Fires for drags and also for the icon clicks below, since they set
                    // slider.value; each change updates node and then sends it.
                    view.slider.addOnChangeListener { _, value, _ ->
                        node = node.copy(value = value)
                        viewModel.handleIntent(
                            LiveIntent.TuningActionUpdate(
                                LiveRoomAction.TuningAction(
                                    node
                                )
                            )
                        )
                    }
                    // The new value goes through the change listener above, which updates node and
                    // sends the intent.
                    view.firstIcon.setOnClickListener {
                        view.slider.value = node.increase().value
                    }
                    view.secondIcon.setOnClickListener {
                        view.slider.value = node.decrease().value
                    }
                }

                is TuningItemPercentSub -> {
                    val view =
                        LiveTuningSliderBinding.inflate(inflater, binding.root, true)
                    val range = tuning.config.range
                    view.root.tag = tuning
                    view.title.setText(tuning.config.nameRes)
                    view.progress.valueFrom = range.start
                    view.progress.valueTo = range.endInclusive
                    view.progress.value = tuning.value.coerceIn(range)
                    // Shows the value as a percentage of the range end; for example, 1.5 on a 0..2
                    // range reads 75.
                    view.summary.setText("%.0f".format(view.progress.value / range.endInclusive * 100))
                    view.progress.addOnChangeListener { _, value, _ ->
                        view.summary.setText("%.0f".format(value / range.endInclusive * 100))
                        viewModel.handleIntent(
                            LiveIntent.TuningActionUpdate(
                                LiveRoomAction.TuningAction(
                                    tuning.withValue(value)
                                )
                            )
                        )
                    }
                }

                is TuningItemSwitchRow -> {
                    val view =
                        LiveTuningSwitchBinding.inflate(inflater, binding.root, true)
                    view.root.tag = tuning
                    view.title.setText(tuning.config.nameRes)
                    view.toggle.isEnabled = tuning.isEnabled
                    // A disabled switch is dimmed to 0.38 alpha, which matches the dimming the
                    // collector applies to the monitor toggle.
                    view.toggle.alpha = if (tuning.isEnabled) 1f else 0.38f
                    view.toggle.isChecked = tuning.value
                    view.toggle.setOnCheckedChangeListener { _, isChecked ->
                        onBooleanTuningChanged(
                            tuning,
                            isChecked
                        )
                    }
                }

                is TuningItemToggleRow -> {
                    val view = HuaweiSwitchRowBinding.inflate(inflater, binding.root, true)
                    view.root.tag = tuning
                    view.title.setText(tuning.config.nameRes)
                    view.toggle.isChecked = tuning.value
                    view.toggle.setOnCheckedChangeListener { _, isChecked ->
                        onMonitorSwitchChanged(tuning, isChecked)
                    }
                }

                // The Huawei row is built below from huaweiStateFlow, not from the list.
                is TuningItemHuaweiRow -> Unit
            }
        }
        if (VocalVolumeController.getInstance().isSupported()) {
            // node holds the confirmed Huawei state; the listener compares isChecked with it to
            // tell a user tap from its own programmatic toggles.
            var node = TuningItemHuaweiRow(huaweiStateFlow.value)
            val view = HuaweiSwitchRowBinding.inflate(inflater, binding.root, true)
            view.root.tag = node
            view.title.setText(node.config.nameRes)
            view.toggle.isChecked = node.value
            // A tap makes isChecked differ from node, so the toggle is flipped back; that flip
            // fires this listener again with a matching value, which does nothing.
            view.toggle.setOnCheckedChangeListener { _, isChecked ->
                if (node.value != isChecked) {
                    // revert until the user confirms in the dialog
                    view.toggle.toggle()
                    DialogBuilderFragment {
                        // On OK, node is updated before the toggle is flipped, so the listener
                        // that fires again sees matching values and opens no second dialog; the
                        // controller and huaweiStateFlow are then updated. Cancel leaves the
                        // toggle, node and flow unchanged.
                        AlertDialogFactory.createAlertDialog(
                            this,
                            message = if (isChecked)
                                "开启华为专享模式，暂不支持调节美声" else
                                "您确定要关闭华为专享模式吗？",
                            positiveButtonText = R.string.dia_ok_str,
                            negativeButtonText = R.string.dia_cancel_str,
                            actionPositive = {
                                node = node.copy(value = isChecked)
                                view.toggle.toggle()
                                val vol = VocalVolumeController.getInstance()
                                updateHuaweiState(
                                    vol, isChecked
                                )
                            })
                    }.show(childFragmentManager, "HuaweiVol")
                }
            }
            // Only the Huawei row hides its message; the monitor row, built from the same layout,
            // keeps its message, and the collector fills it in.
            view.message.visibility = View.GONE
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The collector is started only if at least one row depends on headset or Huawei state.
        if (tuningState.tunings.any {
                it is TuningItemSliderSub ||
                        it is TuningItemDependentRow ||
                        it is TuningItemToggleRow
            }) {
            launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                // Pairs the values as (headset, huawei); collectLatest drops an unfinished pass
                // whenever either flow emits again.
                headSetStateFlow().combine(huaweiStateFlow) { headSetState, huaweiState ->
                    headSetState to huaweiState
                }.collectLatest {
                    binding.root.children
                        .forEach { row ->
                            if (row.tag is TuningItemSliderSub) {
                                // Recording-volume rows follow headset state only; Huawei mode
                                // does not affect them.
                                row.isEnabled = it.first
                                row.findViewById<Slider>(android.R.id.progress).isEnabled =
                                    it.first
                            } else if (row.tag is TuningItemDependentRow) {
                                // Usable only with the headset on and Huawei mode off. For
                                // example, headset on with Huawei on hides the slider and summary
                                // and shows huawei_vol_tips; headset off with Huawei off shows
                                // magic_headset_tips.
                                row.isEnabled = it.first && !it.second
                                row.findViewById<View>(android.R.id.progress).visibility =
                                    if (it.first && !it.second) View.VISIBLE else View.GONE
                                row.findViewById<View>(android.R.id.summary).visibility =
                                    if (it.first && !it.second) View.VISIBLE else View.GONE
                                val message =
                                    row.findViewById<TextView>(android.R.id.message)
                                message.visibility =
                                    if (it.first && !it.second) View.GONE else View.VISIBLE
                                // When both conditions block the row, the Huawei tip is shown
                                // instead of the headset tip.
                                if (message.visibility == View.VISIBLE) {
                                    message.setText(if (it.second) R.string.huawei_vol_tips else R.string.magic_headset_tips)
                                }
                            } else if (row.tag is TuningItemToggleRow) {
                                // The monitor row is enabled with the headset, and its message
                                // switches between the two monitor tips; its toggle is dimmed to
                                // 0.38 alpha when disabled.
                                row.isEnabled = it.first
                                row.findViewById<View>(android.R.id.toggle).apply {
                                    isEnabled = it.first
                                    alpha = if (isEnabled) 1f else 0.38f
                                }
                                val message =
                                    row.findViewById<TextView>(android.R.id.message)
                                message.setText(if (it.first) R.string.monitor_tips_2 else R.string.monitor_tips_1)
                            }
                        }
                }
            }
        }
    }

    /**
     * Sends only the new value; the fragment keeps no local state for these switches.
     */
    private fun onBooleanTuningChanged(item: TuningItemSwitchRow, value: Boolean) {
        viewModel.handleIntent(
            LiveIntent.TuningActionUpdate(
                LiveRoomAction.TuningAction(item.withValue(value))
            )
        )
    }

    /**
     * The preference is saved before the intent is sent; the controller is changed only when its
     * effect is ready, otherwise the choice is only stored and sent.
     */
    private fun onMonitorSwitchChanged(item: TuningItemToggleRow, value: Boolean) {
        saveErphoneSetting(value)
        viewModel.handleIntent(
            LiveIntent.TuningActionUpdate(
                LiveRoomAction.TuningAction(item.withValue(value))
            )
        )
        val vol = VocalVolumeController.getInstance()
        if (vol.isEffectReady()) {
            vol.setEnabled(value)
        }
    }

    /**
     * The result depends only on the stored flag, and a missing key counts as supported because
     * the default is 1.
     */
    private fun isHuaweiSupported(vol: VocalVolumeController): Boolean =
        Prefs.getInt("KURO_HUAWEIVOL_SUPPORT", 1) == 1

    /**
     * The flow becomes true only if the controller still reports support after enabling; each
     * update re-runs the collector in onViewCreated.
     */
    private fun updateHuaweiState(vol: VocalVolumeController, value: Boolean) {
        if (value) vol.enable() else vol.disable()
        huaweiStateFlow.update { vol.isSupported() && value }
    }

    /**
     * Stores the choice as 1 or 0 under a fixed key.
     */
    private fun saveErphoneSetting(value: Boolean) {
        // 保存用户设置
        Prefs.putInt("KURO_OK_ERPHONE_SET1", if (value) 1 else 0)
    }

}
