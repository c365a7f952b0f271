/*
 * Holds a room-entry result as a Gson-mapped cached model whose fields are bound to the short JSON
 * keys a, b, c and d, and exposes pay type and price through Payable. Equality and hashing both
 * cover coin, diamond, payType and payPrice.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.CachedModel
import com.app.hero.model.CurrencyType
import com.app.hero.model.Payable
import com.google.gson.annotations.SerializedName

class EnterRoomResult : CachedModel(), Payable{
    @field:SerializedName("a")
    private var coin: Int = 0

    @field:SerializedName("b")
    private var diamond: Int = 0

    @field:SerializedName("d")
    override lateinit var payType: CurrencyType

    @field:SerializedName("c")
    override val payPrice: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnterRoomResult) return false

        if (coin != other.coin) return false
        if (diamond != other.diamond) return false
        // payType is compared by reference, not by equals.
        if (payType !== other.payType) return false
        if (payPrice != other.payPrice) return false

        return true
    }

    override fun hashCode(): Int {
        var result = coin
        result = 31 * result + diamond
        // payType is lateinit, so hashing an instance before it is set throws
        // UninitializedPropertyAccessException.
        result = 31 * result + payType.hashCode()
        result = 31 * result + payPrice.hashCode()
        return result
    }

    override fun toString(): String {
        return "EnterRoomResult(coin=$coin, diamond=$diamond, payType=$payType, payPrice=$payPrice)"
    }


}
