package decorate

import com.app.hero.model.BaseModel
import vf.c_2

data class RoomDecorateBgList(
    @field:c_2("a") val prefix: String? = null,
    @field:c_2("c") val list: List<DecorateInfo.DecorateItem> = listOf(),
) : BaseModel()
