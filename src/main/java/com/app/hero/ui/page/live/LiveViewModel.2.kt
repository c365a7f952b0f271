package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.ui.R
import dialog.DialogConfig
import dialog.fromThrowable
import com.app.hero.ui.page.live.BlackUserIdList
import com.app.hero.ui.page.live.LmAccept
import com.app.hero.ui.page.live.LmCancel
import com.app.hero.ui.page.live.LmEvent
import com.app.hero.ui.page.live.LmExit
import com.app.hero.ui.page.live.LmMute
import com.app.hero.ui.page.live.LmStart
import com.app.hero.ui.page.live.LmSwitch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import app.download2.PrefsStore

/**
 * Each event has its own branch, and an event that matches none of them is ignored.
 */
internal class CollectEventsAction(
    private val event: LmEvent,
    private val model: LiveViewModel
) {

    suspend operator fun invoke() {
        // LmCancel and LmStart are compared by equality, while the other events are matched by
        // type because they carry data.
        if (event == LmCancel) {
            callSyncCurrentSong(model)
        } else if (event is LmAccept) {
            getLiveController(model).enterRoom(event.userId)
        } else if (event is LmExit) {
            getLiveController(model).exitUser(event.userId)
        } else if (event is LmSwitch) {
            getLiveController(model).apply {
                setLmOn(event.lmOn)
            }
        } else if (event is LmMute) {
            // When everyone is muted, only a notice dialog is shown and no per-user mute is sent.
            if (event.allMute) {
                val config = DialogConfig(
                    title = R.string.dia_warm_prompt,
                    msgRes = R.string.lm_mute_all_tips,
                    positiveBtnRes = R.string.dia_ok_str
                )
                showDialog(model, config)
            } else {
                // The mute is sent along with the owner id taken from the model.
                getLiveController(model).setMute(event.mute, getOwnerId(model))
            }
        } else if (event == LmStart) {
            getLiveController(model).startLm()
        }
    }
}

internal class ConnectErrorHandler(private val model: LiveViewModel) {
    suspend operator fun invoke(cause: Throwable) {
        // Uses a fixed message when the throwable gives an empty one.
        val msg = fromThrowable(cause, model.getContext()).ifEmpty { "您暂时无法申请连麦！" }
        val info = DialogConfig(
            R.string.cmp_dia_warm_prompt,
            msg = msg,
            positiveBtnRes = R.string.cmp_dia_ok_str
        )
        showDialog(model, info)
    }
}

internal class ConnectedCollector(private val model: LiveViewModel) {
    suspend operator fun invoke(userInfo: BaseModel) {
        getLiveController(model).onConnected()
    }

}

internal class DelayedRetry(private val model: LiveViewModel) {
    suspend operator fun invoke(cause: Throwable) {
        val disconnectDelay = TimeUnit.MINUTES.toSeconds(5L)
        delay(disconnectDelay)
        callRefreshStatus(model)
    }
}

internal class SplitTagsCollector(private val model: LiveViewModel) {
    suspend operator fun invoke(blackUserIdList: BlackUserIdList) {
        // Blank entries from doubled or trailing commas are dropped, so "a,,b," gives [a, b] and
        // "" gives an empty list.
        blackUserIdList.blackUser.split(",").filter { it.isNotBlank() }.apply {
            getLiveController(model).setBlackUsers(this)
        }
    }
}

internal class SaveLevelVersion(private val model: LiveViewModel, private val version: Int) {
    suspend operator fun invoke(levelCfg: LevelCfg) {
        getLiveController(model).updateLevel(levelCfg)
        // The version is saved only after updateLevel returns, so if that call throws, the
        // previous version stays stored.
        PrefsStore.putValue("key_int_level_json_version", version)
    }
}
