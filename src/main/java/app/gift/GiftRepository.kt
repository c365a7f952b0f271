package app.gift

import app.download2.ResourceDownloader
import com.app.hero.model.ResourceSpec
import com.app.hero.ui.page.live.utils.LiveMessage

/**
 * The files a gift needs before it can play in the room: its animation data and its sound.
 */
class GiftRepository : ResourceDownloader() {

    /** Downloads (or finds cached) the gift's animation and sound; true when every file it names is there. */
    suspend fun loadGiftResource(gift: LiveMessage): Boolean {
        val files = listOfNotNull(
            gift.giftAnimDataUrl?.takeIf { it.isNotEmpty() }?.let { ResourceSpec(it, gift.giftAnimVersion ?: 0) },
            gift.giftSoundUrl?.takeIf { it.isNotEmpty() }?.let { GiftSound(it, gift.giftSoundVersion ?: 0) },
        )
        return files.all { loadRemoteResource(it) != null }
    }
}
