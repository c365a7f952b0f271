package guide

/** The lead-sing panel: guide download state, guide volume, mixed into the room, public flag of the song. */
data class LeadSingUiState(
    val downloadState: DownloadState,
    val progress: Float,
    val mix: Boolean,
    val pub: Boolean = false,
)
