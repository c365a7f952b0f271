/*
 * Builds Payable values and their display text; the receive type swaps Diamond and Coin, and
 * WelfareDiamond stays WelfareDiamond.
 */
package com.app.hero.model

import android.content.res.Resources
import com.app.hero.ui.R.string as Strings

fun Payable(payType: CurrencyType, payPrice: Long): Payable = PayableImpl(payType, payPrice)

fun CurrencyType.receiveType() = this.toggleType()
fun Payable.description(resources: Resources): String =
    if (this.isPaid)
        /**
         * An unpaid item gives an empty string; a paid one formats its price with the name of its
         * currency.
         */
        resources.getString(Strings.pay_price_format, this.payPrice, resources.getString(this.stringRes))
    else ""

private fun CurrencyType.toggleType(): CurrencyType = when (this) {
    CurrencyType.Diamond -> CurrencyType.Coin
    CurrencyType.Coin -> CurrencyType.Diamond
    CurrencyType.WelfareDiamond -> CurrencyType.WelfareDiamond
}
