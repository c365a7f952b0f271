package guide

/** Where the lead (guide) vocal of the current song stands: absent, being fetched, fetched, in use. */
sealed interface DownloadState {
    object Idle : DownloadState
    object InProgress : DownloadState
    class Progress(val progress: Int) : DownloadState
    object Completed : DownloadState
    object Ready : DownloadState
}
