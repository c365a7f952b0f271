/*
 * Makes an action wait until song information has been loaded. A subclass calls runGuarded, which
 * shows progress and resolves an identifier from SongListManager on the IO dispatcher. It then
 * passes that identifier to a KtvSongApi and runs the block on the lifecycle scope. The KtvSongApi
 * is created on first use and closed in onDestroy only if it was created.
 */
package com.app.hero.ui

import androidx.lifecycle.lifecycleScope
import app.chorus.download.SongListManager
import app.dialog.ConfirmDialog
import com.app.hero.ui.context.BaseActivity
import elsavio.KtvSongApi
import records.AwardData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseSongActivity : BaseActivity() {

    // Runs block once the song data is available; a failure is reported in a notice dialog
    protected fun runGuarded(
        recordData: AwardData,
        block: Runnable
    ) {
        // When kind() is 3, the block runs at once on the calling thread, with no loading,
        // progress or dialog.
        if (recordData.kind() == 3) {
            block.run()
            return
        }

        lifecycleScope.launch {
            try {
                showProgress(null)
                withContext(Dispatchers.IO) {
                    // When type() is 3, the identifier comes from the record info for chorusId();
                    // otherwise it comes from the song detail for songId(). A missing record or a
                    // missing elsaVioId both give null.
                    val songNameFile =
                        if (recordData.type() == 3) SongListManager.getInstance()
                            .getRecordInfo(recordData.chorusId())?.elsaVioId
                        else SongListManager.getInstance().fetchSongDetail(recordData.songId())?.elsaVioId

                    // A null identifier becomes an exception with no message, so the catch shows
                    // the fixed fallback text.
                    if (songNameFile == null) throw java.lang.RuntimeException()
                    // An empty identifier skips fetchSongInfo and counts as success.
                    if (songNameFile.isNotEmpty()) {
                        val ret = dialogHelper.fetchSongInfo(songNameFile)

                        // A String result is taken as an error message and becomes the dialog
                        // text.
                        if (ret is String) throw java.lang.RuntimeException(ret)
                    }
                }

                // This runs after withContext returns, back on the scope's dispatcher. An
                // exception thrown by the block itself is also caught and shown in the dialog.
                block.run()
            } catch (e: java.lang.Exception) {
                // Cancellation is rethrown so that a cancelled scope does not pop up an error
                // dialog.
                if (e is kotlinx.coroutines.CancellationException) throw e
                val msg = if (e.localizedMessage.orEmpty().isEmpty())
                    "歌曲信息加载失败，暂时无法重唱" else e.localizedMessage
                // The variable is filled in after construction so that the click lambda can
                // dismiss this same dialog.
                var dialog: ConfirmDialog? = null
                val confirmDialog = ConfirmDialog(this@BaseSongActivity) { _ ->
                    dialog?.dismiss()
                }
                confirmDialog.setCancelable(false)
                confirmDialog.outsideCancelable = false
                confirmDialog.setTitle("温馨提示")
                confirmDialog.setMessage(msg)
                confirmDialog.setButtonsVisible(true, false)
                confirmDialog.setPositiveButton("确定", null)
                dialog = confirmDialog
                confirmDialog.show()
            } finally {
                dismissProgress()
            }
        }
    }

    /**
     * Keeping the Lazy object lets onDestroy check isInitialized instead of creating a KtvSongApi
     * only to close it.
     */
    private val dialogHelperLazy = lazy { KtvSongApi() }
    private val dialogHelper by dialogHelperLazy

    override fun onDestroy() {
        super.onDestroy()
        if (dialogHelperLazy.isInitialized()) dialogHelper.close()
    }
}
