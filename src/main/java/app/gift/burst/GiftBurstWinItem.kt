/*
 * Mutable record of one burst win, filled from gift message JSON and handed to GiftBurstPlayer.
 */
package app.gift.burst

class GiftBurstWinItem
{
    var amount: Int = 0
    var rank: Int = 0

    var bonus: Int = 0
    var multiplier: Int = 0
    var state: Int = 0
    var level: Int = 0

    var userName: String = ""
    var iconUrl: String = ""
    var userId: String = ""
}
