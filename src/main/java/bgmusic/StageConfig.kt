package bgmusic

import app.bgmusic.Effects
import app.bgmusic.LiveResourceManager

/** The room's stage effect (server message type 4) as the room builds it from a StageEffect. */
object StageConfig {

    /**
     * A special effect with the stage resources it draws: the large (total, min) and small
     * (limit, max) stage pictures.
     */
    class Builder : Effects.SpecialEffect() {
        private var total: LiveResourceManager.ResourceItem? = null
        private var limit: LiveResourceManager.ResourceItem? = null
        private var min: LiveResourceManager.ResourceItem? = null
        private var max: LiveResourceManager.ResourceItem? = null

        fun setTotalItem(item: LiveResourceManager.ResourceItem?) {
            total = item
        }

        fun setLimitItem(item: LiveResourceManager.ResourceItem?) {
            limit = item
        }

        fun setMinItem(item: LiveResourceManager.ResourceItem?) {
            min = item
        }

        fun setMaxItem(item: LiveResourceManager.ResourceItem?) {
            max = item
        }
    }
}
