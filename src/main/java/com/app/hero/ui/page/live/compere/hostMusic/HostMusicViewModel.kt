/*
 * Backs a host background-music picker whose song list depends on the "class" source passed
 * through the saved state. createSongFlow builds a paged list for that source from loadSongs, the
 * record store or the download repository, and marks each entry as added or playing. Bumping
 * updateTime (from the notification callback or store observers) reruns those flows so the marks
 * stay current. Intents arrive through onIntent and mostly launch background work against the
 * record store, the download repository or the live controller. toBgMusic and toMusicBean both key
 * entries by getUniqueId, which is what lets stored records be matched back to list entries.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.annotation.StringRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import app.mvvm.BaseViewModel4
import base.launchTask
import base.mutableUiState
import base.request
import bean.MusicBean
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.OkeLiveController
import app.chat.data.ChatRecordStore
import app.model.BgMusicItem
import download.DownloadRepository
import entity.HostBgMusic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import app.live.LiveManager
import app.chorus.download.LocalSongStore as TextLoader
import music.BaseRepository
import music.HostMusicIntent
import music.HostMusicUiState
import com.app.hero.model.LiveModel
import music.MusicItem
import music.MusicItem.BGM as Found
import music.MusicItem.History
import music.MusicItem.Local
import music.MusicItem.Record as Selected
import music.MusicItem.SongItem as SongItem2
import music.MusicItem.TrackItem
import music.MusicTab.Item.Category
import music.MusicTab.Item.Source
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicList as SongPage
import app.api.NotificationCenter
import pagination.pageFlow
import pagination.pager

class HostMusicViewModel(
    private val repository: BaseRepository,
    private val hostBgMusicDao: ChatRecordStore,
    private val okeLive: OkeLiveController,
    savedStateHandle: SavedStateHandle,
    private val contentResolver: ContentResolver
) : BaseViewModel4<HostMusicUiState, HostMusicIntent, LiveModel>() {
    /**
     * Refresh token that the list flows read: each new value reruns them. It starts at -1 so
     * combine has a value and emits at once.
     */
    private val updateTime = MutableStateFlow(-1L)
    /**
     * Pages hold 25 items, and the next page is requested once the list is within 10 items of its
     * loaded end.
     */
    private val pagingConfig = PagingConfig(pageSize = 25, prefetchDistance = 10, initialLoadSize = 25)
    /**
     * loadSongs reads this when it runs, so a changed query only takes effect through a new song
     * flow, which updateSearchQuery builds.
     */
    private var searchQuery: String = ""

    override val uiStateFlow: MutableStateFlow<HostMusicUiState>

    /**
     * Result is compared with the live state's bgmId to find the playing entry. For a TrackItem
     * the name is split on underscores and the second part taken, so "a_123_x" gives "123", while
     * a name with no underscore or a null name gives "".
     */
    private fun songIdOf(it: MusicItem): String = when (it) {
        is Local -> it.music.songId
        is TrackItem -> it.music.name?.split("_")?.getOrNull(1) ?: ""
        is SongItem2 -> it.music.flag
        is History -> it.music.id
    }
    /**
     * Key for matching entries against stored records and added songs. SongItem2 gets the "v2_"
     * prefix, the same prefix loadSongs uses when saving fetched bg songs, so those records match
     * these entries.
     */
    private fun getUniqueId(music: MusicItem): String = when (music){
        is TrackItem -> music.music.name ?: ""
        is SongItem2 -> "v2_${music.music.flag}"
        is History -> music.music.uniqueId
        is Local->music.music.songId
    }

    /**
     * For every source the pages are cached after each transformation, so a collector that
     * resubscribes does not restart loading.
     */
    private fun createSongFlow(source: Source, category: Int): Flow<PagingData<MusicItem>> =
        if (source.value == R.string.live_host_music_2) {
            // flatMapLatest drops the previous pager on each refresh, so only the newest load is
            // collected; then each item is marked added when its unique id is in the store's
            // observed id set.
            val marked = updateTime.flatMapLatest {
                pageFlow(pagingConfig) { c, d -> loadSongs(source, category, c, d) }
            }.cachedIn(viewModelScope).combine(hostBgMusicDao.observeIds()) { data, ids ->
                data.map { item -> item.markAdded(getUniqueId(item) in ids) }
            }.cachedIn(viewModelScope)
            val liveState = okeLive.getStateFlow()
            // Without a live state null is combined in instead, so the list still emits and no
            // song is marked as playing.
            marked.combine(liveState?.map { it?.bgmId } ?: flowOf<String?>(null)) { data, playingId ->
                data.map { item -> item.markPlaying(songIdOf(item) == playingId) }
            }.cachedIn(viewModelScope)
        } else {
            // live_host_music_5 pages history records straight from the store, wrapping each
            // record as History; every other source loads through loadSongs.
            val pages: Flow<PagingData<MusicItem>> = if (source.value == R.string.live_host_music_5) {
                pager(pagingConfig) { hostBgMusicDao.pagingRecords() }.map { data -> data.map { History(it) } }
            } else {
                pageFlow(pagingConfig) { c, d -> loadSongs(source, category, c, d) }
            }
            // Combining with updateTime reruns the added lookup on each bump without reloading
            // pages. The lookup reads addedSongs once per emission and matches entries by name
            // against getUniqueId.
            pages.cachedIn(viewModelScope).combine(updateTime) { data, _ ->
                val added = getMusicDao().addedSongs().associateBy { it.name }
                data.map { item -> item.markAdded(added.containsKey(getUniqueId(item))) }
            }.cachedIn(viewModelScope)
        }

    /**
     * Returns null when the query gives no cursor, the cursor has no rows, or there is no
     * display-name column; use closes the cursor on every path.
     */
    private fun queryDisplayName(resolver: ContentResolver, uri: Uri): String? {
        resolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index != -1) {
                    return cursor.getString(index)
                }
            }
        }
        return null
    }

    /**
     * A repeated query is ignored. Otherwise the whole song flow is replaced, so paging starts
     * again from the first page with the new query.
     */
    private fun updateSearchQuery(query: String) {
        if (searchQuery == query) return
        this.searchQuery = query
        launchTask(Dispatchers.Default) {
            mutableUiState.update {
                it.copy(songs = createSongFlow(it.source, it.category))
            }
        }
    }


    /**
     * The empty paging data is set first so the old category's list is cleared before the new flow
     * is installed.
     */
    private fun selectCategory(cateId: Int) {
        mutableUiState.update {
            it.copy(
                category = cateId,
                songs = flowOf(PagingData.empty())
            )
        }
        // it.category here already equals cateId, set by the update above.
        mutableUiState.update {
            it.copy(category = cateId, songs = createSongFlow(it.source, it.category))
        }
    }

    // Converts any list entry into the record kept by the host background music store
    private fun MusicItem.toBgMusic(): HostBgMusic = when (this) {
        is History -> music
        is TrackItem -> HostBgMusic(
            uniqueId = music.name ?: "",
            songName = music.songName ?: "",
            singer = music.singer ?: "",
            cover = music.cover ?: "",
            songType = music.songType,
            playUrl = music.playUrl,
            duration = music.duration,
            insertedAt = System.nanoTime()
        )
        is SongItem2 -> HostBgMusic(
            getUniqueId(this),
            music.flag,
            music.songName,
            music.singer,
            music.cover,
            music.lyric,
            -998,
            music.playUrl,
            music.duration,
            System.nanoTime()
        )
        is Local -> HostBgMusic(
            uniqueId = getUniqueId(this),
            id = music.songId,
            songName = music.songName,
            singer = music.singer,
            songType = music.songType,
            insertedAt = System.nanoTime()
        )
    }

    /**
     * The bean's name carries getUniqueId, so a played or added bean shares the record key. A
     * TrackItem hands back its own bean; Local entries get an empty cover and no url or duration.
     */
    private fun MusicItem.toMusicBean(): MusicBean = when (this) {
        is TrackItem -> music
        is SongItem2 -> MusicBean().also {
            it.name = getUniqueId(this)
            it.cover = music.cover
            it.songName = music.songName
            it.singer = music.singer
            it.songType = -998
            it.duration = music.duration
            it.playUrl = music.playUrl
        }
        is History -> MusicBean().also {
            it.name = getUniqueId(this)
            it.cover = music.cover
            it.songName = music.songName
            it.singer = music.singer
            it.songType = music.songType
            it.duration = music.duration
            it.playUrl = music.playUrl
        }
        is Local -> MusicBean().also {
            it.name = getUniqueId(this)
            it.cover = ""
            it.songName = music.songName
            it.singer = music.singer
            it.songType = 3
        }
    }

    /**
     * c and d are passed unchanged to the repository and page calls. An unmatched source or
     * category gives an empty SongPage.
     */
    private suspend fun loadSongs(clazz: Source, category: Int, c: Int, d: Int): SongPage {
        return when (clazz.value) {
            // The selected source returns every added song in one page and ignores c and d.
            R.string.live_host_music_2 -> SongPage(getMusicDao().addedSongs().map { Selected(it) })
            R.string.live_host_music_21 -> withContext(Dispatchers.Default) {
                val message = getMusicDao().searchSongs(c, d, searchQuery)
                // require throws when what is 2, which fails this page load. List entries that are
                // not MusicBean are dropped, and an obj that is not a list gives an empty page.
                require(message.what != 2)
                val songs = (message.obj as? List<*>)?.filterIsInstance<MusicBean>()?.map { Found(it) }
                SongPage(songs ?: emptyList(), message.what)
            }
            R.string.live_host_music_3 -> {
                // Int.MIN_VALUE is the no-category default from init, so this source loads nothing
                // until a category is set.
                if (category == Int.MIN_VALUE) return SongPage()
                repository.loadCategorySongs(getRoomId(), category, c, d).getOrThrow().browseItems()
            }
            R.string.live_host_music_4 -> when (category) {
                R.string.live_host_music_6 -> {
                    val result = repository.loadBgSongs(getRoomId(), c, d).getOrThrow()
                    // Each fetched song is stored as "v2_" + flag with status 1 before the page is
                    // returned, so its id joins the set that drives added marks.
                    hostBgMusicDao.saveEntries(result.items.map { HostBgMusic(uniqueId = "v2_" + it.flag, status = 1) })
                    result.searchItems()
                }
                R.string.live_host_music_7 -> withContext(Dispatchers.Default) {
                    val message = getMusicDao().downloadedSongs(c, d)
                    require(message.what != 2)
                    val songs = (message.obj as? List<*>)?.filterIsInstance<MusicBean>()?.map { Found(it) }
                    SongPage(songs ?: emptyList(), message.what)
                }
                R.string.live_host_music_8 ->
                    SongPage(TextLoader.getInstance().getLocalSongs("", -997).map { Local(it) })
                R.string.live_host_music_9 ->
                    SongPage(TextLoader.getInstance().getLocalSong("").map { Local(it) })
                else -> SongPage()
            }
            else -> SongPage()
        }
    }

    /**
     * The "class" entry must be present, because the !! throws a NullPointerException when it is
     * missing. Only live_host_music_4 gets the four categories and starts on the first; other
     * sources get none and Int.MIN_VALUE.
     */
    init {
        val clazz = savedStateHandle.get<Int>("class")!!
        val source = Source(clazz)
        val defaultCategory = if (source.value == R.string.live_host_music_4) R.string.live_host_music_6 else Int.MIN_VALUE
        val roomInfo = okeLive.getStateFlow()
        val songs = createSongFlow(source, defaultCategory)
        val categories = if(source.value == R.string.live_host_music_4){
            listOf(R.string.live_host_music_6, R.string.live_host_music_7, R.string.live_host_music_8, R.string.live_host_music_9).map { Category(it) }
        }else emptyList()
        uiStateFlow =
            MutableStateFlow(HostMusicUiState(source, roomInfo, defaultCategory, categories, songs))
        // The observer is registered by method name and removed again in onCleared.
        NotificationCenter.getInstance().addObserver(this, "onHostSingChangeBgMusic", "HostSingChangeBgMusicNotification")
        launchTask(Dispatchers.Default) {
            // For the selected source, each change of stored ids bumps updateTime; for other
            // sources the task ends at once.
            if (source.value == R.string.live_host_music_2) {
                hostBgMusicDao.observeIds().collectLatest { onHostSingChangeBgMusic() }
            }
        }
        if (source.value == R.string.live_host_music_4) {
            launchTask(Dispatchers.Default) {
                // distinctUntilChanged stops equal consecutive durations from causing refreshes.
                hostBgMusicDao.observeDuration().distinctUntilChanged().collectLatest {
                    onHostSingChangeBgMusic()
                }
            }
        }
    }

    override fun onCleared() {
        NotificationCenter.getInstance().removeObserver("HostSingChangeBgMusicNotification", this)
        super.onCleared()
    }

    // Invoked by name through the notification center
    fun onHostSingChangeBgMusic() {
        // Successive nanoTime values differ, so the StateFlow accepts each as new and emits it.
        updateTime.value = System.nanoTime()
    }

    /**
     * Most branches launch background work and return at once, so a result reaches the UI only
     * through the flows or an onDone callback.
     */
    override fun onIntent(intent: HostMusicIntent) {
        when (intent) {
            is HostMusicIntent.SetCategory -> selectCategory(intent.category)
            HostMusicIntent.Sync -> sendSingRequest()
            is HostMusicIntent.RemoveSong -> removeSong(intent.id)
            is HostMusicIntent.Favorite->favoriteSong(intent.song)
            is HostMusicIntent.PlaySong ->playSong(intent.song)
            is HostMusicIntent.AddSongs->addSongs(intent.songs)
            is HostMusicIntent.EnableSongs->setSongsEnabled(intent.songs, true)
            is HostMusicIntent.DisableSongs->setSongsEnabled(intent.songs, false)
            HostMusicIntent.ClearSongs->clearSongs()
            HostMusicIntent.RefreshLocalSongs->refreshLocalSongs()
            is HostMusicIntent.Import -> importMusicFile(intent.uri, intent.onDone)
            is HostMusicIntent.UseSong->useSong(intent.song, intent.onDone)
            is HostMusicIntent.Search -> updateSearchQuery(intent.query)
        }
    }
    private fun getRoomId()=okeLive.getRoomId()

    private fun importMusicFile(uri: Uri, onDone: () -> Unit){
        launchTask(Dispatchers.IO){
            request {
                // Without a display name the import is skipped and onDone is not called.
                val name = queryDisplayName(contentResolver, uri) ?: return@request
                TextLoader.getInstance().importSong(uri, name, -997)
                onDone()
            }
        }
    }

    private fun sendSingRequest() {
        launchTask(Dispatchers.Default) {
            // Sync only waits on awaitStop, off the main thread.
            okeLive.awaitStop()
        }
    }

    /**
     * The record is saved under getUniqueId, so a list watching the store's ids marks the song as
     * added.
     */
    private fun favoriteSong(song: MusicItem){
        launchTask(Dispatchers.IO){
            request {
                hostBgMusicDao.saveEntries(listOf(song.toBgMusic()))
            }
        }
    }

    private fun removeSong(id: String) {
        okeLive.removeById(id)
    }

    private fun playSong(song: MusicItem) {
        launchTask(Dispatchers.IO) {
            request {
                okeLive.playBgMusic(song.toMusicBean())
            }
        }
    }

    /**
     * An empty failure handler is passed, so a failed clear is not reported here.
     */
    private fun clearSongs() {
        launchTask(Dispatchers.IO) {
            request(onFailure = { }) {
                okeLive.clearBgMusic()
            }
        }
    }

    /**
     * Every stored record is removed; for the selected source the id observer then refreshes the
     * list.
     */
    private fun refreshLocalSongs() {
        launchTask(Dispatchers.IO) {
            hostBgMusicDao.clearEntries()
        }
    }

    private fun useSong(song: MusicItem, onDone: () -> Unit) {
        launchTask(Dispatchers.IO) {
            request {
                // When the bean has no playUrl nothing is changed, but onDone still runs.
                song.toMusicBean().playUrl?.let { LiveManager.getInstance().changeBgMusic(it) }
                onDone()
            }
        }
    }

    private fun addSongs(songs: List<MusicItem>) {
        launchTask(Dispatchers.IO) {
            request {
                // Added songs show as added only when the list's lookup next reruns, which happens
                // on an updateTime bump or a new page emission.
                getMusicDao().addSongs(songs.map { it.toMusicBean() })
            }
        }
    }

    private fun setSongsEnabled(
        songs: List<MusicItem>,
        enabled: Boolean
    ) {
        // Enabling saves records and disabling removes them by the same unique ids, so the added
        // mark follows either way.
        launchTask(Dispatchers.Default) {
            if (enabled) {
                hostBgMusicDao.saveEntries(songs.map { it.toBgMusic() })
            } else {
                hostBgMusicDao.removeByIds(songs.map { getUniqueId(it) })
            }
        }
    }

    /**
     * The repository is fetched from the LiveManager singleton on every call.
     */
    private fun getMusicDao(): DownloadRepository = LiveManager.getInstance().downloadRepository()

    // What the song actions of this screen (HostMusicSyncAction, HostMusicHintAction) work on.
    internal val compereController: OkeLiveController get() = okeLive

    /**
     * Exposes the same record store that createSongFlow observes, so writes through it move the
     * added marks.
     */
    internal val entityStore: ChatRecordStore get() = hostBgMusicDao

    internal fun uniqueIdOf(song: MusicItem): String = getUniqueId(song)

    /**
     * Exposes the conversion used by favorite and enable, so records written elsewhere match list
     * keys.
     */
    internal fun toEntity(song: MusicItem): HostBgMusic = song.toBgMusic()

    internal fun getStringRes(@StringRes resId: Int): String = getString(resId)

    /** The host player's playlist entry for [song], keyed by the same id as its stored record. */
    internal fun toBgMusicItem(song: MusicItem): BgMusicItem = song.toMusicBean().let { bean ->
        BgMusicItem().also {
            // The id is the bean's name, which is getUniqueId for every case except TrackItem,
            // whose bean passes through unchanged.
            it.setId(bean.name)
            it.setCover(bean.cover)
            // Title and name both take the song name.
            it.setTitle(bean.songName)
            it.setName(bean.songName)
            it.setArtist(bean.singer)
            it.setSourceType(bean.songType)
            it.setDuration(bean.duration)
            it.setUrl(bean.playUrl)
        }
    }
}
