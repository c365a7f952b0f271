package decorate

import com.app.hero.model.DecorItem
import vf.c_2

/**
 * Both fields default to null, so DecorItem readers must handle null.
 */
data class HeadDressDecor(
    @field:c_2(value = "a1", alternate = ["a"]) override val decorType: Int? = null,
    @field:c_2(value = "a2", alternate = ["b"]) override val decorData: String? = null,
) : DecorItem
