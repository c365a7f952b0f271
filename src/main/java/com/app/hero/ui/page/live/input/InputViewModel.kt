/*
 * Screens typed live-room input against filter words before sending it. handleIntent passes
 * TypedText to checkFilterWords, which reads two flags from the current live info, runs the
 * filter, may log the hit, and then sends, shows a tip or opens a confirm dialog. Sending goes
 * through sendFilteredText, which first dispatches Action.Remove.
 */
package com.app.hero.ui.page.live.input

import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.OkeLiveController
import contract.Action
import contract.Intent
import dialog.DialogConfig
import app.filter.FilterWords
import app.ids.CurrentUser
import mvvm.BaseViewModel

class InputViewModel(private val okeLive: OkeLiveController) : BaseViewModel<Any, Intent, Action>() {

    private fun checkFilterWords(text: String, type: Int) {
        launch {
            withMain {
                val fwsEnabled = okeLive.observeLiveInfo().value.isFwsEnabled
                val fwlEnabled = okeLive.observeLiveInfo().value.isFwlEnabled
                if (!fwsEnabled && !fwlEnabled) {
                    sendFilteredText(text, type)
                } else {
                    // A null filter result means the original text is treated as level 0 and sent
                    // unchanged. Element 1 must parse as an integer or toInt throws.
                    val safeWord = FilterWords.get().filterSend(text) ?: arrayOf(text, "0")
                    val word = safeWord[0]
                    val level = safeWord[1].toInt()

                    // Levels 1 and 3 are logged with modifyType 0 here. With send filtering off,
                    // any level reaches reportFilterHit, which still drops level 0.
                    if (level == 1 || level == 3 || !fwsEnabled) {
                        reportFilterHit(word, 0, level)
                    }

                    // With send filtering off, the original text goes out, not the filtered word.
                    if (!fwsEnabled) {
                        sendFilteredText(text, type)
                    } else {
                        // Levels other than 0 to 3 match no branch, so nothing is sent.
                        when (level) {
                            //安全的不过滤
                            0, 3 -> {
                                sendFilteredText(word, type)
                            }
                            //一级敏感词需要弹窗提示
                            1 -> {
                                awaitTipText(getTipText(R.string.live_filter_words_tips_1))
                            }
                            //二级级敏感词且开始了发送过滤，需要弹窗提示发送
                            2 -> {
                                // Confirm sends the filtered word and logs modifyType 1. Cancel
                                // only logs modifyType 2.
                                val config = DialogConfig(
                                    tipRes = R.string.live_filter_words_tips_2,
                                    confirmText = R.string.send_directly,
                                    cancelText = R.string.revise,
                                    onConfirm = {
                                        sendFilteredText(word, type)
                                        reportFilterHit(word, 1, level)
                                    },
                                    onCancel = { reportFilterHit(word, 2, level) }
                                )
                                awaitFilterDialog(config)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun sendFilteredText(text: String, type: Int) {
        launch {
            sendIntent(Action.Remove)
            // type 1 is sent as lyric, anything else as a chat message
            if (type == 1) {
                okeLive.sendLyric(text)
            } else okeLive.sendText(text)
        }
    }

    private fun reportFilterHit(
        word: String,
        modifyType: Int,
        level: Int
    ) {
        // Logging needs the log flag and a nonzero level, so safe text is never recorded.
        if (okeLive.observeLiveInfo().value.isFwlEnabled && level > 0) {
            FilterWords.get().recordLog(word, modifyType, CurrentUser.getUserId(), level)
        }
    }

    override fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.TypedText -> checkFilterWords(intent.text, intent.type)
            else -> {}
        }
    }

    override fun onCleared() {
        // The controller is released before the base cleanup runs.
        okeLive.release()
        super.onCleared()
    }
}
