package com.app.hero.model

import com.app.hero.ui.R

/**
 * Something that costs payPrice in payType; a price of 0 is free.
 */
interface Payable {
    val payType: CurrencyType
    val payPrice: Long

    val isPaid: Boolean
        get() = payPrice > 0

    /** Name of the currency, for price texts. */
    val stringRes: Int
        get() = when (payType) {
            CurrencyType.Coin -> R.string.coin
            CurrencyType.Diamond, CurrencyType.WelfareDiamond -> R.string.diamond
        }
}
