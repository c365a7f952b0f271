/*
 * Plain Payable value that defaults to Diamond with a price of 0.
 */
package com.app.hero.model

internal data class PayableImpl(
    override val payType: CurrencyType = CurrencyType.Diamond,
    override val payPrice: Long = 0
) : Payable {
}
