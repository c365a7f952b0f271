package com.app.hero.ui.page.live

import com.app.hero.model.CachedModel

/** A song list reply, parsed from a ResponseBody before it is mapped to a SongResult. */
class SongList : CachedModel()
