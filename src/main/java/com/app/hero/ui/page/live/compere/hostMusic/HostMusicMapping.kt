/*
 * Turns a repository page into a HostMusicList, giving each item a url joined from the page's base
 * url and the item's path.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.model.UrlJoiner
import music.BaseRepository
import music.MusicItem

fun BaseRepository.Page.browseItems(): HostMusicList = HostMusicList(items.map { MusicItem.Favorite(it.copy(url = UrlJoiner.join(baseUrl, it.path))) }, nextPage)

/**
 * Same as browseItems, except that items are wrapped as Recommended instead of Favorite.
 */
fun BaseRepository.Page.searchItems(): HostMusicList = HostMusicList(items.map { MusicItem.Recommended(it.copy(url = UrlJoiner.join(baseUrl, it.path))) }, nextPage)
