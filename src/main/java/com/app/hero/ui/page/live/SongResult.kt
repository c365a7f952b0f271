package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository

/** A song list reply once checked: the parsed SongList whose status said success. */
typealias SongResult = SongList

/** The parsed reply [value] as a song result, unless its status says the request failed. */
internal fun RemoteRepository.mapItem(value: Any?): SongResult = RemoteRepository.toModel(this, value as SongResult)
