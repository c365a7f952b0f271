/*
 * Fills its fields from a config JSON object and exposes some of them through getters. Nested "us"
 * and "rank" objects are read only when present, so a later parse that lacks them keeps the
 * earlier values for those fields. The list pairs are always replaced.
 */
package config

import app.util.JsonUtil
import util.optJsonArray
import app.util.optJsonObjectAt
import app.util.optStringValue
import org.json.JSONException
import org.json.JSONObject

class PlayerConfig {

    private var tips: String = ""
    private var heading: String = ""
    private var caption: String = ""
    private var footer: String = ""
    private var rankLabel: String = ""

    private var version: Int = 0

    /**
     * This is replaced as a whole on each parse, and becomes empty when "list" is absent.
     */
    private var pairs: List<Pair<String, String>> = ArrayList()
    private var labels: Array<String>? = null
    private var counts: Array<Int>? = null

    private var adWidth: Float = 0.0f
    private var adHeight: Float = 0.0f

    /**
     * Stays 7 until a "rank" object with an "f" object is parsed.
     */
    private var rows: Int = 7
    private var hintIds: Array<Int>? = null

    @Throws(JSONException::class)
    fun parse(json: JSONObject) {
        tips = JsonUtil.getString(json, "tips") ?: ""

        JsonUtil.getObject(json, "us")?.let {
            heading = JsonUtil.getString(it, "d") ?: ""
            caption = JsonUtil.getString(it, "c") ?: ""
            footer = JsonUtil.getString(it, "a") ?: ""
            version = JsonUtil.getInt(it, "b")
        }

        val kvPairs = ArrayList<Pair<String, String>>()
        json.optJsonArray("list")?.let { array ->
            for (i in 0 until array.length()) {
                val item = array.optJsonObjectAt(i)
                // Pairs keep the array's order, and duplicate keys are kept.
                kvPairs.add(Pair(item.optStringValue("k"), item.optStringValue("v")))
            }
        }
        pairs = kvPairs

        JsonUtil.getObject(json, "rank")?.let { rankConfig ->
            rankLabel = JsonUtil.getString(rankConfig, "a") ?: ""
            adWidth = JsonUtil.getFloat(rankConfig, "aw")
            adHeight = JsonUtil.getFloat(rankConfig, "ah")

            // takeIf skips an empty array, which leaves labels and counts as they were.
            JsonUtil.getArray(rankConfig, "e")?.takeIf { it.length() > 0 }?.let { entries ->
                val names = ArrayList<String>()
                val ranks = ArrayList<Int>()

                for (i in 0 until entries.length()) {
                    val entry = JsonUtil.getObjectAt(entries, i)
                    val r = JsonUtil.getInt(entry, "r")
                    val t = JsonUtil.getString(entry, "t")
                    // Entries with r ≤ 0 or an empty t are dropped, and both lists grow together,
                    // so their indexes stay aligned. For example, [{r:3,t:"a"},{r:0,t:"b"}] yields
                    // labels ["a"] and counts [3].
                    if (r > 0 && !t.isNullOrEmpty()) {
                        names.add(t)
                        ranks.add(r)
                    }
                }

                // If every entry was dropped, the previous arrays are kept.
                if (names.size > 0 && ranks.size > 0) {
                    labels = names.toTypedArray()
                    counts = ranks.toTypedArray()
                }
            }

            JsonUtil.getObject(rankConfig, "f")?.let { fConfig ->
                rows = JsonUtil.getInt(fConfig, "d")

                val ids = ArrayList<Int>()
                val yArray = JsonUtil.getArray(fConfig, "y")
                // A string that is not a number, such as "x", makes toInt throw
                // NumberFormatException out of parse.
                for (i in 0 until yArray.length()) {
                    // Only string entries are parsed as numbers; anything else is skipped
                    (JsonUtil.getValueAt(yArray, i) as? String)?.toInt()?.let { ids.add(it) }
                }
                if (ids.size > 0) {
                    // The order is reversed, so y ["1","2","3"] gives hintIds [3,2,1].
                    hintIds = ids.reversed().toTypedArray()
                }
            }
        }
    }

    fun getVersion(): Int {
        return version
    }

    fun getFooter(): String {
        return footer
    }

    fun getPairs(): List<Pair<String, String>> {
        return pairs
    }

    fun getRankLabel(): String {
        return rankLabel
    }

    fun getAdHeight(): Float {
        return adHeight
    }

    fun getTips(): String {
        return tips
    }

    fun getCaption(): String {
        return caption
    }

    fun getHeading(): String {
        return heading
    }
}
