/*
 * Closed set of download stages: idle, in progress with an integer progress, completed, failed or
 * cancelled.
 */
package app.ktv.guide

sealed interface GuideDownloadState {
    object Idle : GuideDownloadState
    class InProgress(val progress: Int) : GuideDownloadState
    object Completed : GuideDownloadState
    object Failed : GuideDownloadState
    object Cancelled : GuideDownloadState
}
