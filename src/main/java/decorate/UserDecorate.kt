/*
 * Cached user decor read from keys a, b and c: a head dress, a stage background animation id and a
 * level icon.
 */
package decorate

import com.app.hero.model.BaseModel
import com.app.hero.model.CachedModel
import com.google.gson.annotations.SerializedName

data class UserDecorate(
    @field:SerializedName("a") val headDress: HeadDressDecor? = null,
    @field:SerializedName("b") val stageBgAnimId: Int? = null,
    @field:SerializedName("c") val levelIcon: String? = null,
) : CachedModel()
