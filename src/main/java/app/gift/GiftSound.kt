package app.gift

import com.app.hero.model.ResourceSpec

/** A gift's sound file: its address and version, cached under the address. */
data class GiftSound(
    override val url: String,
    override val version: Int,
) : ResourceSpec {
    override val key: String get() = url
}
