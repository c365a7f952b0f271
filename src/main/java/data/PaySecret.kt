package data

import com.app.hero.model.CachedModel
import com.google.gson.annotations.SerializedName

/**
 * The secret that signs a payment request, as the pay-secret reply gives it in "a".
 */
class PaySecret : CachedModel() {
    @field:SerializedName("a")
    var secret: String? = null
}
