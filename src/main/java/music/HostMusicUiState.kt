package music

import androidx.paging.PagingData
import com.app.hero.ui.page.live.utils.CompereState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import music.MusicTab.Item.Category
import music.MusicTab.Item.Source

/**
 * The host background music screen: its [source] tab, the room's background music state
 * ([roomInfo], null without a player), the chosen [category] among [categories] and the [songs]
 * listed.
 */
data class HostMusicUiState(
    val source: Source,
    val roomInfo: StateFlow<CompereState?>?,
    val category: Int,
    val categories: List<Category>,
    val songs: Flow<PagingData<MusicItem>>,
)
