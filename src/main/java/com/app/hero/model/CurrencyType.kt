package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * The currency a price is paid in; the server sends 1 for diamonds and 2 for coins.
 */
enum class CurrencyType {
    @SerializedName("1")
    Diamond,

    @SerializedName("2")
    Coin,

    @SerializedName("3")
    WelfareDiamond
}
