package com.app.hero.model

import json.JsonField

/**
 * The currency a price is paid in; the server sends 1 for diamonds and 2 for coins.
 */
enum class CurrencyType {
    @JsonField("1")
    Diamond,

    @JsonField("2")
    Coin,

    @JsonField("3")
    WelfareDiamond
}
