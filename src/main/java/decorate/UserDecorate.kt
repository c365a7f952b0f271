package decorate

import com.app.hero.model.BaseModel
import com.app.hero.model.CachedModel
import vf.c_2

/**
 * All fields are optional, and DecorateViewState falls back to this headDress.
 */
data class UserDecorate(
    @field:c_2("a") val headDress: HeadDressDecor? = null,
    @field:c_2("b") val stageBgAnimId: Int? = null,
    @field:c_2("c") val levelIcon: String? = null,
) : CachedModel()
