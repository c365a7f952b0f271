/*
 * Head dress decor that Gson reads from keys a1 and a2, also accepting a and b.
 */
package decorate

import com.app.hero.model.DecorItem
import com.google.gson.annotations.SerializedName

data class HeadDressDecor(
    @field:SerializedName(value = "a1", alternate = ["a"]) override val decorType: Int? = null,
    @field:SerializedName(value = "a2", alternate = ["b"]) override val decorData: String? = null,
) : DecorItem
