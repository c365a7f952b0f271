package data

import com.app.hero.model.CachedModel
import json.JsonField

/**
 * The secret that signs a payment request, as the pay-secret reply gives it in "a".
 */
class PaySecret : CachedModel() {
    @field:JsonField("a")
    var secret: String? = null
}
