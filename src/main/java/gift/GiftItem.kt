package gift

import com.app.hero.model.CurrencyType

/**
 * A gift of the room's gift list as the sender picks it: its name and icon, its price and
 * currency, what sending it gives (integral, experience, coin), and how the list orders, limits
 * and animates it.
 */
data class GiftItem(
    private val giftId: Int = 0,
    val name: String = "",
    val icon: String? = null,
    private val giftPrice: Int = 0,
    private val payType: CurrencyType = CurrencyType.Diamond,
    private val giftIntegral: Int = 0,
    private val giftExperience: Int = 0,
    private val giftCoin: Int = 0,
    private val giftPriority: Int = 0,
    private val giftTier: Int = 0,
    private val giftRank: Int = 0,
    private val giftAnimUrl: String? = null,
    private val giftWeight: Int = 0,
    private val giftSvgaUrl: String? = null,
    private val giftSortNo: Int = 0,
    private val giftMaxCount: Int = 0,
    private val type: Int = 0,
    private val description: String? = null,
) {
    fun id(): Int = giftId

    fun price(): Int = giftPrice

    fun currencyType(): CurrencyType = payType

    fun integral(): Int = giftIntegral

    fun experience(): Int = giftExperience

    fun coin(): Int = giftCoin

    fun priority(): Int = giftPriority

    fun tier(): Int = giftTier

    fun rank(): Int = giftRank

    fun animUrl(): String? = giftAnimUrl

    fun weight(): Int = giftWeight

    fun svgaUrl(): String? = giftSvgaUrl

    fun sortNo(): Int = giftSortNo

    fun maxCount(): Int = giftMaxCount

    fun giftType(): Int = type

    fun desc(): String? = description
}
