package com.app.hero.ui.live.list

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.data.LoginStore
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.RoomInfo
import javax.inject.Inject

/**
 * The rooms of one tab of the K-room list, the tab being "position" of the fragment's arguments.
 * The first page loads at once, later pages on [loadMore]; a failed page ends the paging.
 */
@HiltViewModel
class OnlineKTVViewModel @Inject constructor(
    private val repository: OnlineKTVRepository,
    loginStore: LoginStore,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val position = savedStateHandle.get<Int>("position") ?: 0

    private val roomList = MutableStateFlow<List<RoomInfo>>(emptyList())
    val rooms: StateFlow<List<RoomInfo>> = roomList.asStateFlow()

    private var page = 0
    private var hasMore = true
    private var loading = false

    init {
        loadMore()
    }

    fun loadMore() {
        if (loading || !hasMore) {
            return
        }
        loading = true
        viewModelScope.launch {
            try {
                val result = repository.loadRooms(position, page + 1)
                page++
                hasMore = result.hasNextPage
                roomList.value = roomList.value + result.rooms.orEmpty()
            } catch (e: Exception) {
                hasMore = false
            } finally {
                loading = false
            }
        }
    }
}
