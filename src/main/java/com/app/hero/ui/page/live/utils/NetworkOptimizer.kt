/*
 * Runs a network speed test whenever the live controller emits a reset event, then fetches room
 * info and reports each stage back to the controller. Each reset calls optimize, which skips the
 * run when a result is still fresh or a run is underway, reports Started, then suspends in
 * probeSpeed until the tester calls back. The optimizing flag and tester field carry over between
 * runs, and onCleared releases both the tester and the controller.
 */
package com.app.hero.ui.page.live.utils

import app.mvvm.BaseViewModel2
import app.mvvm.CoroutineLauncher
import app.speedtest.NetworkOptimizer2
import app.speedtest.SpeedTestListener
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveRoomDataSource
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import dialog.DialogConfig

class NetworkOptimizer(
    private val okeLive: LiveController,
    private val repository: LiveRoomDataSource
) : BaseViewModel2<Any>() {
    init {
        CoroutineLauncher.launch(this) {
            okeLive.observeEvents()
                .filterIsInstance<AIQAAction.Reset>()
                .collect {
                    // Collection lasts as long as the view model's scope, so each Reset starts a
                    // separate optimize job.
                    optimize()
                }
        }
    }

    /**
     * Replaced on each run, and the previous tester is released first.
     */
    private var tester: NetworkOptimizer2? = null

    // Suspends until the tester reports the fastest host or an error
    private suspend fun probeSpeed(tester: NetworkOptimizer2) =
        suspendCancellableCoroutine<Pair<Boolean, String?>> {
            tester.start3(object : SpeedTestListener {
                override fun onFastHostUrl(url: String?) {
                    tester.stop()
                    // A fast host ends the probe with (true, url), where url may be null or empty.
                    it.resume(true to url)
                }

                // The fast host (or null when none answered) may still follow the finish, after
                // its upload, so the finish resumes nothing.
                override fun onOptimizeFinished() {}
                override fun onError(errInfo: String?) {
                    // The isActive check stops an error that arrives after resumption or
                    // cancellation from resuming again.
                    if (it.isActive) it.resume(false to null)
                }
            })

        }

    override fun onCleared() {
        tester?.release()
        okeLive.release()
        super.onCleared()
    }

    /**
     * Blocks overlapping runs. It is set before probing and cleared on the paths that end a run.
     */
    private var optimizing = false
    private fun optimize() {
        CoroutineLauncher.launchJob(this) {
            // A recent optimization result is still valid
            if (okeLive.isConnected() && NetworkOptimizer2.lastOptimizeTime > 0L &&
                System.currentTimeMillis() - NetworkOptimizer2.lastOptimizeTime <= NetworkOptimizer2.hostCacheTime
            ) {
                // For example, while connected, with hostCacheTime at 60000 ms and the last run
                // 30000 ms ago, only the "optimized" message appears.
                showMessage(getString(R.string.optimized))
                return@launchJob
            }
            if (optimizing) {
                showMessage(getString(R.string.optimizing))
                return@launchJob
            }
            optimizing = true
            okeLive.onResult(StreamEvent.Started)

            tester?.release()
            tester = NetworkOptimizer2()
            val (success, url) = probeSpeed(tester!!)
            if (success) {
                // A null or empty url means no host was found. The dialog appears only while
                // connected, but Stopped is reported either way.
                if (url.isNullOrEmpty()) {
                    if (okeLive.isConnected()) {
                        showDialog(
                            config = DialogConfig(
                                title = R.string.dia_prompt_str,
                                content = com.app.hero.ui.R.string.optimize_error,
                                confirmText = R.string.dia_ok_str
                            )
                        )
                    }
                    okeLive.onResult(StreamEvent.Stopped)
                    optimizing = false
                    return@launchJob
                }
            } else {
                okeLive.onResult(StreamEvent.Stopped)
                optimizing = false
                return@launchJob
            }
            // This point is reached only with a non-empty host url.
            val info = repository.getRoomInfo(okeLive.getRoomId(), app.ids.CurrentUser.getUserId())
            info.exceptionOrNull()?.let {
                okeLive.onResult(StreamEvent.StreamError(it))
            }
            info.onSuccess {
                okeLive.onResult(StreamEvent.InfoReceived(it))
            }
            optimizing = false
        }
    }
}
