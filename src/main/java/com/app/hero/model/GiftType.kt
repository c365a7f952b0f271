/*
 * Gift kinds by their server value; findByValue maps an unknown value, for example 7, to
 * GiftPercent.
 */
package com.app.hero.model

enum class GiftType(val value: Int) {
    GiftPercent(1),
    GiftCount(2),
    Time(3);

    companion object {
        fun findByValue(value: Int): GiftType =
            values().firstOrNull { it.value == value } ?: GiftPercent
    }
}
