/*
 * Gson model pairing a prefix string under key a with decorate items under key c.
 */
package decorate

import com.app.hero.model.BaseModel
import com.google.gson.annotations.SerializedName

data class RoomDecorateBgList(
    @field:SerializedName("a") val prefix: String? = null,
    @field:SerializedName("c") val list: List<DecorateInfo.DecorateItem> = listOf(),
) : BaseModel()
